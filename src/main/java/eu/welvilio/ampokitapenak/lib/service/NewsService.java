/*
 * Retrofit interface that posts the language as a form field to the news endpoint and hands the
 * parsed list of NewsResult to the callback.
 */
package eu.welvilio.ampokitapenak.lib.service;

import eu.welvilio.ampokitapenak.lib.content.NewsResult;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface NewsService {

    @FormUrlEncoded
    @POST("/informations/news.json")
    void getNews(
            @Field("language") String language,
            Callback<List<NewsResult>> callback
    );
}
