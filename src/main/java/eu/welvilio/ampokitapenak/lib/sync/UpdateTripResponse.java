/*
 * Gson-mapped reply with result and message strings plus a list of full DownloadSyncTrip bundles.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateTripResponse {

    @SerializedName("result")
    public String result;

    @SerializedName("message")
    public String message;

    @SerializedName("trips")
    public List<DownloadSyncTrip> trips;
}
