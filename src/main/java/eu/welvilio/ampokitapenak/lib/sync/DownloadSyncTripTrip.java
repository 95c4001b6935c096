/*
 * Gson-mapped trip header as downloaded: id, uid, title, type, project, country, start and end
 * dates, owner user_id, timestamp and created, modified and deleted stamps. Its type string can be
 * passed to TripType.get, which falls back to NOT_SET for names it does not know.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class DownloadSyncTripTrip {
    @SerializedName("id")
    public String id;

    @SerializedName("uid")
    public String uid;

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public String type;

    @SerializedName("project")
    public String project;

    @SerializedName("country")
    public String country;

    @SerializedName("start_date")
    public String start_date;

    @SerializedName("end_date")
    public String end_date;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("created")
    public String created;

    @SerializedName("modified")
    public String modified;

    @SerializedName("deleted")
    public String deleted;

}
