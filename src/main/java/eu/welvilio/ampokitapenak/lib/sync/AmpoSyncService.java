/*
 * onCreate creates one AmpoSyncAdapter under a static lock, so every instance of this service in
 * the process shares it, and onBind returns that adapter's binder.
 */
package eu.welvilio.ampokitapenak.lib.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gives the system the binder of the one AmpoSyncAdapter of the process.
 */
public class AmpoSyncService extends Service {

    private static AmpoSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // The application context is passed so that the static adapter does not keep a
                // reference to this service.
                sSyncAdapter = new AmpoSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
