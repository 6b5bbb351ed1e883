/*
 * Builds the hashed ad test device id from ANDROID_ID, using a local MD5 hex helper.
 */
package com.ads.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdUtils {
    /**
     * Returns the upper-case MD5 hex of the device's ANDROID_ID, used as the ad test device id.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        deviceId = md5(deviceId);
        // md5 returns an empty string when MD5 is unavailable, and that empty string is returned
        // without upper-casing.
        return TextUtils.isEmpty(deviceId) ? deviceId : deviceId.toUpperCase();
    }

    public final static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII input the hash depends
            // on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255. A byte 0x0A gives "a",
                // which is padded below to "0a", so the 16 digest bytes make 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
}
