/*
 * Retrofit interface for registering a device's push registration id with the backend and updating
 * its notification flags.
 */
package eu.welvilio.ampokitapenak.lib.service;

import eu.welvilio.ampokitapenak.lib.content.GcmResult;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GcmService {

    /**
     * Declared with a return type and no callback, so Retrofit runs it synchronously on the
     * calling thread and throws on failure; it must not run on the Android main thread.
     */
    @FormUrlEncoded
    @POST("/gcm/register.json")
    GcmResult register(
            @Field("regid") String regId,
            @Field("udid") String udid
    );

    @FormUrlEncoded
    @POST("/gcm/unregister.json")
    void unregister(
            @Field("regid") String regId,
            @Field("udid") String udid,
            Callback<GcmResult> result
    );

    @FormUrlEncoded
    @POST("/gcm/update.json")
    void update(
            @Field("regid") String regId,
            @Field("udid") String udid,
            @Field("notify_news") int notifyNews,
            @Field("notify_other") int notifyOther,
            Callback<GcmResult> result
    );
}
