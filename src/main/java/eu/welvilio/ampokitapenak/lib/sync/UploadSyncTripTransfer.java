/*
 * Gson-mapped outgoing transfer identified by uid, with amount, currency, source, timestamp and
 * deleted values, all strings and without a trip_id.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class UploadSyncTripTransfer {

    @SerializedName("uid")
    public String uid;

    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;

    @SerializedName("source")
    public String source;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("deleted")
    public String deleted;

}
