/*
 * Gson-mapped outgoing expense identified by uid, carrying type, other_type, title, amount,
 * currency, source, timestamp, km, date and deleted strings. Unlike the download form, it has no
 * image field, server id or trip_id.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class UploadSyncTripExpense {

    @SerializedName("uid")
    public String uid;

    @SerializedName("type")
    public String type;

    @SerializedName("other_type")
    public String other_type;

    @SerializedName("title")
    public String title;

    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;

    @SerializedName("source")
    public String source;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("km")
    public String km;

    @SerializedName("date")
    public String date;

    @SerializedName("deleted")
    public String deleted;

}
