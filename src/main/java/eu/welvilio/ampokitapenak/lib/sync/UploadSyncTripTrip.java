/*
 * Gson-mapped outgoing trip header identified by uid, with title, type, project, country, start
 * and end dates, timestamp and deleted. The server id, user_id and created and modified stamps are
 * absent here.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class UploadSyncTripTrip {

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

    @SerializedName("deleted")
    public String deleted;

}
