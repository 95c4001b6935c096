/*
 * Retrofit interface for the trip sync endpoints: each method posts to its path and returns at
 * once, with the parsed reply handed to the callback. The three JSON calls send a request object
 * as the body, serialized by the adapter's converter, while the image call sends a multipart form
 * instead.
 */
package eu.welvilio.ampokitapenak.lib.service;

import eu.welvilio.ampokitapenak.lib.sync.BasicResult;
import eu.welvilio.ampokitapenak.lib.sync.CheckStatusRequest;
import eu.welvilio.ampokitapenak.lib.sync.CheckStatusResult;
import eu.welvilio.ampokitapenak.lib.sync.UpdateTripRequest;
import eu.welvilio.ampokitapenak.lib.sync.UpdateTripResponse;
import eu.welvilio.ampokitapenak.lib.sync.UploadTripRequest;
import eu.welvilio.ampokitapenak.lib.sync.UploadTripResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface ApiSyncService {

    @POST("/trips/checkTripsStatus.json")
    void checkTripsStatus(
            @Body CheckStatusRequest checkStatusRequest,
            Callback<CheckStatusResult> checkStatusResultCallback
    );

    @POST("/trips/updateTripFromCloud.json")
    void updateTripFromCloud(
            @Body UpdateTripRequest updateTripFromCloudRequest,
            Callback<UpdateTripResponse> updateTripResponseCallback
    );

    @POST("/trips/updateTripFromDevice.json")
    void updateTripFromDevice(
            @Body UploadTripRequest uploadTripRequest,
            Callback<UploadTripResponse> uploadTripResponseCallback
    );

    /**
     * Multipart POST with two parts: the uid as a text part and the image file streamed from disk
     * as the image part.
     */
    @Multipart
    @POST("/trips/updateImg.json")
    void updateExpenseImage(
            @Part("uid") TypedString uid,
            @Part("image") TypedFile image,
            Callback<BasicResult> result
    );


}
