package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped expense row of a trip, carrying type, other_type, title, amount, currency, source,
 * km, date and bookkeeping stamps, all as strings.
 */
public class DownloadSyncTripExpense {
    @SerializedName("id")
    public String id;

    @SerializedName("uid")
    public String uid;

    @SerializedName("trip_id")
    public String trip_id;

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

    /**
     * The JSON key "image_file_name" is read into a field named image_remote_url, so renaming the
     * field leaves the wire name unchanged, while editing the annotation changes it.
     */
    @SerializedName("image_file_name")
    public String image_remote_url;

    @SerializedName("created")
    public String created;

    @SerializedName("modified")
    public String modified;

    @SerializedName("deleted")
    public String deleted;

}
