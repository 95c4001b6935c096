/*
 * Checks the push path from an incoming GCM message to a posted notification, and the GcmManager
 * round trip of registering and unregistering the device with the backend. Notification tests read
 * what was posted through Robolectric's shadow of the NotificationManager held in manager, looking
 * it up by GcmIntentService.NOTIFICATION_ID. Messages come from message() and run through
 * handle(), which calls the service's onHandleIntent directly so the work is done before the
 * assertions. The registration tests wait on the backend's record with TestSupport.idleUntil,
 * which fails after ten seconds.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.Collections;

import eu.welvilio.ampokitapenak.lib.gcm.GcmIntentService;
import eu.welvilio.ampokitapenak.lib.gcm.GcmManager;
import eu.welvilio.ampokitapenak.lib.preferences.Language;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithBackend {

    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        manager = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void gcmMessageBecomesNotification() throws Exception {
        MagicAppPreferenceManager.setLanguage(TestSupport.context(), Language.EUSKARA);
        // Idling the main looper delivers the ordered broadcast with the GCM receive action.
        // Robolectric only records the service start that follows, so the test checks the started
        // component and then runs that intent itself through handle().
        TestSupport.context().sendOrderedBroadcast(message("1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) TestSupport.context()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        handle(started);

        // With EUSKARA set, the content text comes from the body_eus extra of message(), not from
        // body.
        Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Berriak", shadowOf(notification).getContentTitle());
        assertEquals("Berri bat", shadowOf(notification).getContentText());
    }

    @Test
    public void notificationFollowsTypeSwitchesAndLanguage() throws Exception {
        MagicAppPreferenceManager.setLanguage(TestSupport.context(), Language.CASTELLANO);
        // With CASTELLANO and type "0", the title differs from the type "1" case above and the
        // text comes from the body extra, so both title and text follow the type and the language.
        handle(message("0"));
        Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Nuevo mensaje", shadowOf(notification).getContentTitle());
        assertEquals("Una noticia", shadowOf(notification).getContentText());

        // Clearing first makes the null check below mean that neither later message posted
        // anything, rather than finding the notification from above.
        manager.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putBoolean("notify_news", false).putBoolean("notify_other", false).commit();
        handle(message("0"));
        handle(message("1"));
        assertNull(shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID));
    }

    @Test
    public void gcmManagerRegistersAndUnregistersWithTheServer() throws Exception {
        final Context context = TestSupport.context();
        // The Android ID set here becomes the key of the backend's registration map. After
        // register the map must hold exactly this one device, mapped to the registration id stored
        // in the preferences.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        GcmManager gcm = new GcmManager(context);
        gcm.register();
        TestSupport.idleUntil(() -> MagicAppPreferenceManager.getRegistrationId(context) != null);
        assertEquals(Collections.singletonMap("device-1", MagicAppPreferenceManager.getRegistrationId(context)),
                backend.getGcmRegistrations());

        gcm.unregister();
        // Unregistering is complete once the backend's map is empty again.
        TestSupport.idleUntil(() -> backend.getGcmRegistrations().isEmpty());
    }

    @Test
    public void registrationWithTheServerDownIsLeftForLater() throws Exception {
        backend.stop();
        // With the backend stopped, the registration call fails. Running AsyncTask work inline on
        // the calling thread lets register() finish before the assertion, which requires that no
        // registration id is stored.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new GcmManager(TestSupport.context()).register();
        assertNull(MagicAppPreferenceManager.getRegistrationId(TestSupport.context()));
    }

    /**
     * Builds a GCM receive intent addressed to this app's package, with a type extra and separate
     * texts in body and body_eus.
     */
    private static Intent message(String type) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(TestSupport.context().getPackageName())
                .putExtra("type", type).putExtra("body", "Una noticia").putExtra("body_eus", "Berri bat");
    }

    /**
     * buildService(...).create() gives a created service that is never started. onHandleIntent is
     * then invoked reflectively on the test thread, with setAccessible letting the call reach it
     * whatever its access, so the notification is posted synchronously.
     */
    private static void handle(Intent intent) throws Exception {
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, intent).create().get();
        Method onHandleIntent = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }
}
