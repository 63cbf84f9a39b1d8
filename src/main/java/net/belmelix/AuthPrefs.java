/*
 * Stores a GCM registration id and a login token in the default shared preferences, and reports
 * the active network type. The registration id is saved with the app's version code and is
 * returned only while that code still matches, so after a version change getGcmRegId returns null.
 * Writes use apply, which updates the in-memory preferences at once and writes to disk in the
 * background.
 */
package net.belmelix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public final class AuthPrefs {

    public static String getGcmRegId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("gcmRegId", null);
        // A missing version entry reads as Integer.MIN_VALUE, which differs from any ordinary
        // version code, so that id is not returned; an empty stored string also yields null.
        if (value != null && value.length() > 0 && prefs.getInt("gcmAppVer", Integer.MIN_VALUE) == getAppVersion(context))
            return value;
        return null;
    }

    public static void saveGcmRegId(String newRegId, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int currentVersion = getAppVersion(context);
        editor.putString("gcmRegId", newRegId);
        editor.putInt("gcmAppVer", currentVersion);
        editor.apply();
    }

    static int getAppVersion(Context context) {
        // Falls back to 0 when the package lookup fails, so a saved version of 0 would then match.
        int version = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
        }
        return version;
    }

    /**
     * Null or empty tokens are ignored and any token already stored is kept; synchronized
     * serializes concurrent saves.
     */
    public static synchronized void saveLoginToken(String newToken, Context context) {
        if (newToken == null || newToken.length() <= 0)
            return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("loginTk", newToken);
        editor.apply();
    }

    public static String getLoginToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("loginTk", null);
    }

    /**
     * Wi-Fi is checked first, so the result is 1 when both networks are up. Mobile gives 2 and
     * neither gives 0, and a network that is still connecting counts as available.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // WiFi
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null for a network type the device lacks; a null state matches
        // neither check.
        NetworkInfo.State state = info != null ? info.getState() : null;
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
            return 1;

        // Data Plan
        info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        state = info != null ? info.getState() : null;
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
            return 2;

        return 0;
    }

    public static void clearLoginToken(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("loginTk");
        editor.apply();
    }

    public static String shareText = "I just discovered an amazing offer near me!";

    public static String claimText = "I just claimed this awesome offer!";

}
