/*
 * Gson-mapped exchange row of a trip, holding an input amount and currency and an output amount
 * and currency. All values, numbers and dates alike, stay strings, so any parsing happens outside
 * this class.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class DownloadSyncTripExchange {
    @SerializedName("id")
    public String id;

    @SerializedName("uid")
    public String uid;

    @SerializedName("trip_id")
    public String trip_id;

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

    @SerializedName("created")
    public String created;

    @SerializedName("modified")
    public String modified;

    @SerializedName("deleted")
    public String deleted;
}
