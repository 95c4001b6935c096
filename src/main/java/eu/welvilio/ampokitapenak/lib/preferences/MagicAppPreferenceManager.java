/*
 * Reads and writes the app's settings and session data in the default SharedPreferences, one
 * static getter and setter per key, each fetching the preferences from the given context on every
 * call. The language value also drives the locale: initLocale applies the stored language, and
 * setLanguage applies a new one before saving it. Setters write with commit(), which blocks until
 * the value is written; most discard its result, while setLanguage and setRegistrationId return
 * it.
 */
package eu.welvilio.ampokitapenak.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class MagicAppPreferenceManager {

    /**
     * Used by getLanguage when no language has been saved yet, so a fresh install starts in Basque
     * (eu).
     */
    private static final Language DEFAULT_LANGUAGE = Language.EUSKARA;

    /**
     * Key strings under which each value is stored; renaming one makes previously saved values
     * unreachable, since reads then fall back to their defaults.
     */
    private static final String PREFERENCE_LANGUAGE = "language";
    private static final String PREFERENCE_NOTIFY_NEWS = "notify_news";
    private static final String PREFERENCE_NOTIFY_OTHER = "notify_other";
    private static final String LOCAL_ID = "local_id";
    private static final String LOGGED_IN = "logged";
    private static final String CURRENT_USER = "current_user";
    private static final String WS_ID = "ws_id";
    private static final String INMEDIATE_SYNC = "inmediate_sync";
    private static final String NAN = "nan";
    private static final String PIN1 = "pin1";
    private static final String VISA = "visa";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String APP_VERSION = "app_version";
    private static final String SYNC_COUNT = "sync_count";

    /**
     * Tells whether a language was ever chosen: the empty-string default stands for unset, so a
     * stored empty value also counts as none.
     */
    public static boolean hasLanguage(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = settings.getString(PREFERENCE_LANGUAGE, "");
        return !lang.equals("");
    }

    /**
     * Falls back to DEFAULT_LANGUAGE's ISO key when unset; a stored key that matches no Language
     * makes makeFromIsoKey throw IllegalArgumentException.
     */
    public static Language getLanguage(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = settings.getString(PREFERENCE_LANGUAGE, DEFAULT_LANGUAGE.getIsoKey());
        return Language.makeFromIsoKey(lang);
    }

    /**
     * Both notification flags default to true, so notifications are on until the user turns them
     * off.
     */
    public static boolean isNewsNotificationEnabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(PREFERENCE_NOTIFY_NEWS, true);
    }

    public static boolean isOtherNotificationEnabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(PREFERENCE_NOTIFY_OTHER, true);
    }

    /**
     * setLocale changes only in-memory state (the JVM default locale and the resources'
     * configuration), so the stored choice takes effect again only when this is called.
     */
    public static void initLocale(Context context) {
        setLocale(context, getLanguage(context));
    }

    /**
     * Switches the locale first and then persists the ISO key; the returned value is commit()'s
     * result, true when the write reached storage.
     */
    public static boolean setLanguage(Context context, Language language) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        setLocale(context, language);
        SharedPreferences.Editor editor= settings.edit();
        editor.putString(PREFERENCE_LANGUAGE, language.getIsoKey());
        return editor.commit();
    }

    /**
     * Builds a Locale from the ISO key alone, with no country, makes it the JVM default and pushes
     * a Configuration carrying only that locale into the context's resources, keeping the current
     * display metrics.
     */
    private static void setLocale(Context context, Language language) {
        Locale locale =new Locale(language.getIsoKey());
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
    }

    /**
     * getPin, getNan, getCurrentUser and the two user id getters return an empty string when
     * nothing has been stored, so callers test for empty rather than null.
     */
    public static String getPin(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(PIN1, "");
    }

    public static void setPin(Context context, String pin) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PIN1, pin);
        editor.commit();
    }

    /**
     * False until setVisa(true) has been called.
     */
    public static boolean getVisa(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(VISA, false);
    }

    public static void setVisa(Context context, boolean status) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(VISA, status);
        editor.commit();
    }

    public static String getNan(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(NAN, "");
    }

    public static void setNan(Context context, String nan) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(NAN, nan);
        editor.commit();
    }

    /**
     * Defaults to false, so a fresh install is treated as logged out until setLogged(true) is
     * written.
     */
    public static boolean isLogged(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(LOGGED_IN, false);
    }

    public static void setLogged(Context context, boolean status) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(LOGGED_IN, status);
        editor.commit();
    }

    public static String getCurrentUser(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(CURRENT_USER, "");
    }

    public static void setCurrentUser(Context context, String user) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CURRENT_USER, user);
        editor.commit();
    }

    public static String getCurrentUserWsId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(WS_ID, "");
    }

    public static void setCurrentUserWsId(Context context, String userId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(WS_ID, userId);
        editor.commit();
    }

    public static String getCurrentUserLocalId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(LOCAL_ID, "");
    }

    public static void setCurrentUserLocalId(Context context, String userId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LOCAL_ID, userId);
        editor.commit();
    }

    /**
     * Stores the registration id and the app version it belongs to in one commit, so the pair is
     * written together; returns commit()'s result.
     */
    public static boolean setRegistrationId(Context context, String registrationId, int appVersion) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REGISTRATION_ID, registrationId);
        editor.putInt(APP_VERSION, appVersion);
        return editor.commit();
    }

    /**
     * Unlike the other string getters this returns null, not empty, when nothing is stored, and
     * getAppVersion returns 0 in that case.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(REGISTRATION_ID, null);
    }

    public static int getAppVersion(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(APP_VERSION,0);
    }

    /**
     * Defaults to 0 before the first setSyncedCount call.
     */
    public static int getSyncedCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(SYNC_COUNT, 0);
    }

    public static void setSyncedCount(Context context, int count) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SYNC_COUNT, count);
        editor.commit();
    }
}
