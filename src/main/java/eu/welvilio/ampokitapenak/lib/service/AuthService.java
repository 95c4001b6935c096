/*
 * Retrofit interface for account calls; each sends its arguments as URL-encoded form fields and
 * reports the parsed result to its callback without blocking the caller.
 */
package eu.welvilio.ampokitapenak.lib.service;

import eu.welvilio.ampokitapenak.lib.content.ForgotPasswordResult;
import eu.welvilio.ampokitapenak.lib.content.LoginResult;
import eu.welvilio.ampokitapenak.lib.content.RegisterResult;
import eu.welvilio.ampokitapenak.lib.content.UpdateDniResult;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AuthService {

    @FormUrlEncoded
    @POST("/forgotPassword")
    void forgotPassword(
            @Field("email") String email,
            Callback<ForgotPasswordResult> callback
    );

    @FormUrlEncoded
    @POST("/register")
    void register(
            @Field("email") String email,
            @Field("password") String password,
            @Field("name") String name,
            @Field("phone") String phone,
            Callback<RegisterResult> callback
    );

    /**
     * The email argument travels in the form field named username.
     */
    @FormUrlEncoded
    @POST("/users/api_login.json")
    void login(
            @Field("username") String email,
            @Field("password") String password,
            Callback<LoginResult> callback
    );

    /**
     * The form field names mix styles (userId beside old_dni and new_dni); they must match what
     * the endpoint reads, so keep them exactly as written.
     */
    @FormUrlEncoded
    @POST("/users/api_update_dni.json")
    void updateDni(
            @Field("userId") String userId,
            @Field("old_dni") String oldDni,
            @Field("new_dni") String newDni,
            Callback<UpdateDniResult> callback
    );

}
