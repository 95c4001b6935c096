/*
 * Gson-mapped transfer row of a trip with amount, currency and source, plus uid, trip_id,
 * timestamp and created, modified and deleted stamps. Every value is a string, so no numeric
 * conversion happens during deserialisation.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class DownloadSyncTripTransfer {
    @SerializedName("id")
    public String id;

    @SerializedName("uid")
    public String uid;

    @SerializedName("trip_id")
    public String trip_id;

    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;

    @SerializedName("source")
    public String source;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("created")
    public String created;

    @SerializedName("modified")
    public String modified;

    @SerializedName("deleted")
    public String deleted;

}
