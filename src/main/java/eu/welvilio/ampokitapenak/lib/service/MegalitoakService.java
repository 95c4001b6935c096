/*
 * Retrofit interface for place lookups; the language code and identifiers are substituted into the
 * URL path, and each result arrives through its callback.
 */
package eu.welvilio.ampokitapenak.lib.service;

import eu.welvilio.ampokitapenak.lib.content.InmuebleDetail;
import eu.welvilio.ampokitapenak.lib.content.InmuebleResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface MegalitoakService {

    @GET("/get_inmueble_data/{lang}/{idInmueble}")
    void getInmueble(
            @Path("lang") String lang,
            @Path("idInmueble") String idInmueble,
            Callback<InmuebleDetail> result
    );

    /**
     * The doubles are inserted in their string form, so for lat 43.3 and lng -2.9 the path ends in
     * /43.3/-2.9.
     */
    @GET("/get_inmuebles_near_coord/{lang}/{lat}/{lng}")
    void getInmuebles(
            @Path("lang") String lang,
            @Path("lat") double lat,
            @Path("lng") double lng,
            Callback<InmuebleResult> result
    );
    @GET("/get_inmuebles_from_municipio/{lang}/{idMunicipio}")
    void getInmueblesMunicipio(
            @Path("lang") String lang,
            @Path("idMunicipio") String idMunicipio,
            Callback<InmuebleResult> result
    );

}
