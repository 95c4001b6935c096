/*
 * Gson-mapped upload body holding a user id and a list of UploadSyncTrip bundles.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadTripRequest {
    @SerializedName("userId")
    public String userId;

    @SerializedName("trips")
    public List<UploadSyncTrip> trips;

}
