// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.startobj.util.string.SOStringUtil;

public class SODeviceUtils {

    /** Reads the device and app facts; a value the platform refuses (no permission, none there) is "". */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static SODeviceEntity acquireDeviceInfo(Activity activity) {
        SODeviceEntity e = new SODeviceEntity();
        e.manufacturer = nz(Build.MANUFACTURER);
        e.model = nz(Build.MODEL);
        e.osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
        e.osVersionName = nz(Build.VERSION.RELEASE);
        e.packageName = activity.getPackageName();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        e.screen = dm.widthPixels + "x" + dm.heightPixels;
        e.androidID = nz(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

        e.serial = "";
        try {
            e.serial = nz(Build.getSerial());
        } catch (Throwable t) {
            // not allowed for this app
        }
        e.macAddress = "";
        try {
            WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            e.macAddress = nz(wm.getConnectionInfo().getMacAddress());
        } catch (Throwable t) {
            // no wifi or not allowed
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        e.imei1 = "";
        e.imei2 = "";
        e.phone = "";
        try {
            e.imei1 = nz(tm.getImei(0));
        } catch (Throwable t) {
            // not allowed
        }
        try {
            e.imei2 = nz(tm.getImei(1));
        } catch (Throwable t) {
            // not allowed or single slot
        }
        try {
            e.phone = nz(tm.getLine1Number());
        } catch (Throwable t) {
            // not allowed
        }
        e.network = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            e.network = ni == null ? "" : nz(ni.getTypeName());
        } catch (Throwable t) {
            // not allowed
        }
        e.versionName = "";
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(e.packageName, 0);
            e.versionCode = pi.versionCode;
            e.versionName = nz(pi.versionName);
        } catch (Throwable t) {
            // package not found
        }
        e.location = "";
        try {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    e.location = l.getLatitude() + "," + l.getLongitude();
                    break;
                }
            }
        } catch (Throwable t) {
            // not allowed
        }
        e.kid = SOStringUtil.Md5(e.androidID + e.serial + e.manufacturer + e.model);
        return e;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
