/*
 * Calls each Retrofit service from ServiceFactory against the test backend and checks the parsed
 * results: places around a coordinate, news in one language, and the API list. Each call gets a
 * Result callback, and await() idles the main looper until that callback has run, then returns the
 * value or throws the failure.
 */
package eu.welvilio.ampokitapenak.lib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.welvilio.ampokitapenak.lib.content.ApiListItem;
import eu.welvilio.ampokitapenak.lib.content.Inmueble;
import eu.welvilio.ampokitapenak.lib.content.InmuebleResult;
import eu.welvilio.ampokitapenak.lib.content.NewsResult;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends WithBackend {


    @Test
    public void placesNearACoordinateComeNearestFirst() throws Exception {
        Result<InmuebleResult> result = new Result<InmuebleResult>();
        // For the point 43.06, -2.19 the expected ids are 3, 1, 2, 4, and the first place lies at
        // latitude 43.0602, right next to the point asked for.
        ServiceFactory.getMegalitoakService().getInmuebles("en", 43.06, -2.19, result);
        List<String> ids = new ArrayList<String>();
        for (Inmueble place : result.await().inmuebles) {
            ids.add(place.id);
        }
        assertEquals(Arrays.asList("3", "1", "2", "4"), ids);
        assertEquals("Supitaitz menhir", result.value.inmuebles.get(0).denominacion);
        assertEquals(43.0602, result.value.inmuebles.get(0).latitude, 1e-9);
    }

    @Test
    public void newsComeInTheAskedLanguage() throws Exception {
        Result<List<NewsResult>> result = new Result<List<NewsResult>>();
        // Asking for "es" must yield two items, and the first title is checked against the text
        // expected for that language.
        ServiceFactory.getNewsService().getNews("es", result);
        assertEquals(2, result.await().size());
        assertEquals("Nueva sincronizacion de viajes", result.value.get(0).title);
    }

    @Test
    public void apiListGivesTheItems() throws Exception {
        Result<List<ApiListItem>> result = new Result<List<ApiListItem>>();
        ServiceFactory.getApiListService().apiList(result);
        assertEquals(3, result.await().size());
        assertEquals("megalitoak.png", result.value.get(1).image);
    }

    /**
     * Keeps whichever of success or failure arrives. Both fields stay null until then, and that is
     * the condition await() waits on.
     */
    private static class Result<T> implements Callback<T> {
        T value;
        RetrofitError error;

        @Override
        public void success(T t, Response response) {
            value = t;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
        }

        /**
         * Fails through the idleUntil timeout after ten seconds if no callback runs. A
         * RetrofitError is rethrown so that a server failure shows as the test's error instead of
         * a null value.
         */
        T await() throws Exception {
            TestSupport.idleUntil(() -> value != null || error != null);
            if (error != null) {
                throw error;
            }
            return value;
        }
    }
}
