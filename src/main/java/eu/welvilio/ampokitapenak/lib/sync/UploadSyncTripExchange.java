/*
 * Gson-mapped outgoing exchange identified by uid, with input and output amounts and currencies, a
 * timestamp and a deleted value, all sent as strings.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class UploadSyncTripExchange {

    @SerializedName("uid")
    public String uid;

    @SerializedName("input_amount")
    public String input_amount;

    @SerializedName("input_currency")
    public String input_currency;

    @SerializedName("output_amount")
    public String output_amount;

    @SerializedName("output_currency")
    public String output_currency;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("deleted")
    public String deleted;
}
