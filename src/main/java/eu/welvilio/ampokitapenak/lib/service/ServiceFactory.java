/*
 * Builds Retrofit proxies for each service interface. Every getter creates a new RestAdapter with
 * its own OkHttpClient, so nothing is cached between calls; the base URL comes from a JVM system
 * property, with a built-in fallback when it is unset. Auth, API list, GCM and sync share the
 * ampo.backend property, while places and news read ampo.places and ampo.news.
 */
package eu.welvilio.ampokitapenak.lib.service;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceFactory {

    /**
     * Log level applied to every adapter built here; NONE keeps requests and responses out of the
     * log.
     */
    private static RestAdapter.LogLevel mLogLevel = RestAdapter.LogLevel.NONE;

    public static AuthService getAuthService() {
        // The endpoint is read on each call, so setting the system property before calling a
        // getter redirects that service.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(mLogLevel)
                .setEndpoint(System.getProperty("ampo.backend", "https://app-backend.example"))
                .setClient(new OkClient(new OkHttpClient()))
                .build();

        return restAdapter.create(AuthService.class);
    }

    public static ApiListService getApiListService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(mLogLevel)
                .setEndpoint(System.getProperty("ampo.backend", "https://app-backend.example"))
                .setClient(new OkClient(new OkHttpClient()))
                .build();

        return restAdapter.create(ApiListService.class);
    }

    public static MegalitoakService getMegalitoakService() {
        // Relative paths in MegalitoakService are appended to this endpoint, so the fallback base
        // adds a path segment in front of every place request.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(mLogLevel)
                .setEndpoint(System.getProperty("ampo.places", "http://places-backend.example/webservices"))
                .setClient(new OkClient(new OkHttpClient()))
                .build();

        return restAdapter.create(MegalitoakService.class);
    }

    public static NewsService getNewsService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(mLogLevel)
                .setEndpoint(System.getProperty("ampo.news", "http://news-backend.example"))
                .setClient(new OkClient(new OkHttpClient()))
                .build();

        return restAdapter.create(NewsService.class);
    }

    public static GcmService getGcmService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(mLogLevel)
                .setEndpoint(System.getProperty("ampo.backend", "https://app-backend.example"))
                .setClient(new OkClient(new OkHttpClient()))
                .build();

        return restAdapter.create(GcmService.class);
    }

    public static ApiSyncService getApiSyncService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(mLogLevel)
                .setEndpoint(System.getProperty("ampo.backend", "https://app-backend.example"))
                .setClient(new OkClient(new OkHttpClient()))
                .build();

        return restAdapter.create(ApiSyncService.class);
    }

}
