/*
 * Gson-mapped request body with a user id and a plain list of trip strings.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateTripRequest {
    @SerializedName("userId")
    public String userId;

    @SerializedName("trips")
    public List<String> trips;
}
