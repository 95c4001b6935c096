/*
 * Turns incoming cloud messages into user notifications on a worker thread that handles one intent
 * at a time. The receiver hands over each intent while holding a wake lock. The handler reads the
 * message type and extras, checks the user's notification preferences and language, and posts at
 * most one notification through sendNewMessageNotification before the lock is released. Only
 * ordinary data messages reach the notification step.
 */
package eu.welvilio.ampokitapenak.lib.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.welvilio.ampokitapenak.R;
import eu.welvilio.ampokitapenak.lib.MainActivity;
import eu.welvilio.ampokitapenak.lib.preferences.Language;
import eu.welvilio.ampokitapenak.lib.preferences.MagicAppPreferenceManager;

public class GcmIntentService extends IntentService {
    private static final String TAG = "GCMIntentService";

    /**
     * Every notification is posted under this one id, so a new message replaces the one this
     * service showed before instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with an empty extras bundle posts nothing and goes straight to releasing the wake lock.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted-message notices are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                int tipo = Integer.parseInt(extras.getString("type"));
                // The "type" extra must be a decimal string: 0 is a general notice and 1 is news.
                // Any other number posts nothing but still reaches the wake lock release below.
                switch (tipo) {
                    case 0:
                        if (MagicAppPreferenceManager.isOtherNotificationEnabled(getApplicationContext())) {
                            // The Castellano setting reads the "body" extra, and every other
                            // language reads "body_eus".
                            if (MagicAppPreferenceManager.getLanguage(getApplicationContext()) == Language.CASTELLANO){
                                sendNewMessageNotification(getString(R.string.notification_title), extras.getString("body"), false);
                            } else {
                                sendNewMessageNotification(getString(R.string.notification_title), extras.getString("body_eus"), false);
                            }
                        }
                        break;
                    case 1: // 1 daukana [news]
                        // News uses its own preference switch and title, and passes true so that a
                        // tap opens the news screen.
                        if (MagicAppPreferenceManager.isNewsNotificationEnabled(getApplicationContext())) {
                            if (MagicAppPreferenceManager.getLanguage(getApplicationContext()) == Language.CASTELLANO){
                                sendNewMessageNotification(getString(R.string.news), extras.getString("body"), true);
                            } else {
                                sendNewMessageNotification(getString(R.string.news), extras.getString("body_eus"), true);
                            }
                        }
                        break;
                }

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * The news flag picks which of two screens MainActivity is asked to show; the two extras are
     * always set to opposite values.
     */
    private void sendNewMessageNotification(String title, String body, boolean news) {

        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);


        intent.putExtra("extra_show_news_screen", news);
        intent.putExtra("extra_show_notifications_screen", !news);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
        // MainActivity, so a tap carries this message's extras and not the screen choice of an
        // older message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder;


        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setLights(Color.WHITE, 500, 1000)
                .setContentText(body).setDefaults(Notification.DEFAULT_VIBRATE);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
