/*
 * Registers the device for cloud messages, reports the registration to the app's own server and
 * caches the id so it is not requested again. register and update first read the cached id through
 * getRegistrationId, which treats an id saved under a different app versionCode as absent.
 * register then starts RegisterTask only when nothing valid is cached, while update always starts
 * it. The task fetches a new id and sends it with the device's ANDROID_ID. Only an "ok" reply
 * makes storeRegistrationId save the id together with the current versionCode.
 */
package eu.welvilio.ampokitapenak.lib.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.welvilio.ampokitapenak.lib.content.GcmResult;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ampokitapenak.lib.service.GcmService;
import eu.welvilio.ampokitapenak.lib.service.ServiceFactory;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GcmManager {

    private static final String TAG = "GcmManager";

    private final static String PROPERTY_REG_ID = "registration_id";
    private final static String PROPERTY_APP_VERSION = "appVersion";
    private GoogleCloudMessaging mGcm;

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private String mRegId; // GCM registration id

    private GcmService mGcmService;

    private Context mContext;

    SharedPreferences mSharedPreferences;

    public GcmManager (Context context){
        mContext = context;
        mGcmService = ServiceFactory.getGcmService();
    }

    /**
     * Returns true in every case, because the registration itself runs later on a background
     * thread, so the result says nothing about its outcome.
     */
    public boolean register(){
        mGcm = GoogleCloudMessaging.getInstance(mContext);
        mRegId = getRegistrationId(mContext);

        if (mRegId == null) {
            new RegisterTask().execute();
        }
        return true;
    }

    /**
     * Re-registers even when a valid id is cached, which sends a fresh id to the server. The
     * cached id read here is overwritten by the task.
     */
    public boolean update (){
        mGcm = GoogleCloudMessaging.getInstance(mContext);
        mRegId = getRegistrationId(mContext);

        new RegisterTask().execute();
        return true;
    }

    /**
     * Sends the ANDROID_ID to the server's unregister call with an empty first argument. The reply
     * arrives asynchronously, neither callback acts on it, and the cached id is left in place.
     */
    public boolean unregister(){
        mGcmService.unregister("", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID),
                new Callback<GcmResult>() {
                    @Override
                    public void success(GcmResult gcmResult, Response response) {
                        if (gcmResult.result.equals("ok")) {
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }
        );

        return true;
    }



    /**
     * Example: an id saved with versionCode 3 and read by a build with versionCode 4 yields null,
     * which makes register() fetch a new id.
     */
    private String getRegistrationId(Context context) {

        int registeredVersion = MagicAppPreferenceManager.getAppVersion(mContext);
        int currentVersion = getAppVersion(context);

        String registrationId = null;

        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
        } else {
            registrationId = MagicAppPreferenceManager.getRegistrationId(mContext);
        }

        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Saves mRegId with the current versionCode, the pair that getRegistrationId compares on the
     * next call. A failed save is only logged.
     */
    private void storeRegistrationId() {
        boolean resultOk;
        resultOk = MagicAppPreferenceManager.setRegistrationId(mContext, mRegId, getAppVersion(mContext));

        if (!resultOk) {
            Log.e(TAG, "No se pudo guardar registrationId");
        }
    }

    /**
     * AsyncTask to register Device in GCM Server
     */
    class RegisterTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                if (mGcm == null) {
                    mGcm = GoogleCloudMessaging.getInstance(mContext);
                }
                // This call and the server call below both block, so they run here in
                // doInBackground, off the main thread.
                mRegId = mGcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + mRegId;
                Log.i(TAG, msg);

                // Send the registration ID to the app's own server.
                GcmResult gcmResult = mGcmService.register(
                        mRegId,
                        Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

                if (gcmResult != null && gcmResult.result.equals("ok")) {
                    // Persist the regID - no need to register again.
                    storeRegistrationId();
                }
            } catch (IOException | RetrofitError ex) {
                // On an IOException, or a server that is unreachable or answers with an error,
                // nothing is stored, so the next register() retries.
                msg = "Error :" + ex.getMessage();
            }

            return msg;
        }

    }

}
