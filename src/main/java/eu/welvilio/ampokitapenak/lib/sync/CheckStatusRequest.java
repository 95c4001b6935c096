/*
 * Gson-mapped request body pairing a user id with a list of trip uid-and-timestamp entries.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckStatusRequest {

    @SerializedName("userId")
    public String userId;

    @SerializedName("trips")
    public List<CheckStatusRequestTrip> trips;
}
