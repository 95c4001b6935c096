/*
 * Retrofit interface for a GET on /api_list; apiList returns at once and delivers the parsed list
 * of ApiListItem to the callback.
 */
package eu.welvilio.ampokitapenak.lib.service;

import eu.welvilio.ampokitapenak.lib.content.ApiListItem;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface ApiListService {

    @GET("/api_list")
    void apiList(Callback<List<ApiListItem>> callback);

}
