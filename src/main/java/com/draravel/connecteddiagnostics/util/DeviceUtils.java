/*
 * Reads device facts for the app: model, maker, OS release, screen size class, orientation and the
 * current network kind. The tablet flags come from boolean resources, so they follow whichever
 * resource qualifiers the system picks for the current configuration. getNetworkType uses
 * NetworkCapabilities from Android M on and the older NetworkInfo API below it. Both paths map to
 * the same 0-3 codes that isNetworkConnected tests.
 */
package com.draravel.connecteddiagnostics.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.draravel.connecteddiagnostics.R;

public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static String getManufacturer() {
        // Falls back to BRAND when MANUFACTURER is blank.
        if (ReportUtils.isNotBlank(Build.MANUFACTURER)) {
            return Build.MANUFACTURER;
        } else {
            return Build.BRAND;
        }
    }

    public static boolean isSevenInchTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is7Tablet);
    }

    public static float getScreenWidth(Context context) {
        // Pixel width in the current orientation, widened from int.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isNetworkConnected(Context context) {
        // Any code other than 0 counts as connected, VPN included.
        return DeviceUtils.getNetworkType(context) != 0;
    }

    /**
     * Returns 0 for no network, 1 for mobile, 2 for Wi-Fi and 3 for VPN.
     */
    public static int getNetworkType(Context context) {
        final ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Transports are checked in the order Wi-Fi, cellular, VPN, so a network that reports
        // several transports returns the first match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing ConnectivityManager, no active network and an unlisted transport all give
            // 0.
            if (connManager == null) {
                return 0;
            }
            final NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
            if (networkCapabilities == null) {
                return 0;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return 2;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 1;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return 3;
            } else {
                return 0;
            }
        } else {
            if (connManager == null) {
                return 0;
            }
            // On older releases only the single active network's type is examined.
            final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return 0;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                return 3;
            } else {
                return 0;
            }
        }
    }

    public static boolean isLandscape(Context context) {
        if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
            return true;
        } else {
            return false;
        }
    }
}
