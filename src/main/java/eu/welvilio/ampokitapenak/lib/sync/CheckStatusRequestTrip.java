/*
 * Gson-mapped trip reference holding only its uid and timestamp, both as strings.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

public class CheckStatusRequestTrip {

    @SerializedName("uid")
    public String uid;

    @SerializedName("timestamp")
    public String timestamp;
}
