// Stand-in for the Youku cloud SDK's device information (com.youku.cloud.utils.DeviceInfo): read
// from the platform's own APIs for the SDK's context.
package com.youku.cloud.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

    /**
     * The platform's ANDROID_ID; empty when the platform has none.
     */
    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(SdkContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Empty when the app may not read the phone's identity.
     */
    public static String getImei() {
        TelephonyManager telephony = (TelephonyManager) SdkContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = telephony.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMac() {
        WifiManager wifi = (WifiManager) SdkContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * The app's versionName.
     */
    public static String getVersion() {
        Context context = SdkContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * MD5 of IMEI, ANDROID_ID and MAC together: one id per device.
     */
    public static String getGuid() {
        return md5(getImei() + getDeviceId() + getMac());
    }

    /**
     * MD5 of ANDROID_ID alone, which stays the same for this app when the other parts change.
     */
    public static String getOuid() {
        return md5(getDeviceId());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
