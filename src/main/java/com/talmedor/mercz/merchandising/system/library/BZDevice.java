/*
 * Static helpers that report the current time, format and parse dates, keep a device identifier,
 * describe the device, OS and app version, and convert dp to pixels from physical screen dpi. The
 * class holds no state of its own. The only value it persists is the device id, kept in the
 * "device" shared preferences.
 */
package com.talmedor.mercz.merchandising.system.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 *      Device information
 *
 */
public class BZDevice {

    /**
     * Returns milliseconds since the Unix epoch.
     */
    public static long getCurrentTimeStamp() {
        Date date = new Date();
        return date.getTime();
    }

    public static String getCurrentTimeStringWithFormat(String format) {
        // A new formatter is built on each call and uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date());
    }

    /**
     * Returns null when the string does not match the pattern, so callers must check the result.
     */
    public static java.util.Date convertDateStringToDate(String dateString, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // A random UUID is created on every call but is used only when no id is stored yet.
        // Writing it back makes that first value stick, so later calls return the same id until
        // the app's data is cleared.
        String deviceId = prefs.getString("device_id", UUID.randomUUID().toString());
        prefs.edit().putString("device_id", deviceId).apply();
        return deviceId;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOSVersionString() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * A non-empty format must have one %s slot for the version name. For example, "v%s" with
     * version 1.4 gives "v1.4". A null or empty format returns the bare name, and a failed lookup
     * leaves it as "".
     */
    public static String getAppVersionString(Context context, String format) {
        String versionString = "";
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionString = pkgInfo.versionName;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (format != null && format.length() != 0) {
            versionString = String.format(format, versionString);
        }

        return versionString;
    }

    public static int getAppVersionCode(Context context) {
        // -1 signals that the package lookup failed.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return versionCode;
    }

    public enum DpiType {
        X,
        Y
    }

    public static float convertDpToPx(Context context, int dp, DpiType type) {
        float deviceDpi = 0;
        switch (type) {
            case X:
                deviceDpi = context.getResources().getDisplayMetrics().xdpi;
            break;

            case Y:
            deviceDpi = context.getResources().getDisplayMetrics().ydpi;
            break;
        }
        // The scale uses the physical dpi along one axis, not the logical density bucket. With
        // DENSITY_DEFAULT at 160 and an xdpi of 320, 10 dp gives 20 px.
        float scale = deviceDpi / DisplayMetrics.DENSITY_DEFAULT;
        return dp * scale;
    }
}
