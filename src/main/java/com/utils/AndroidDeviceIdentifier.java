/*
 * Returns a per-install id: ANDROID_ID, or a UUID generated once and saved under "uuid" when the
 * device reports none, hashed with SHA-256 into lowercase hex.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * A stable id for this install: the SHA-256 of ANDROID_ID, or a random UUID kept in preferences
 * when the device has none.
 */
public class AndroidDeviceIdentifier {

    public static String getUniqueDeviceIdentifier(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null and empty both count as missing.
        if (androidId == null || androidId.length() == 0) {
            SharedPreferences pref = context.getSharedPreferences("device_identifier", Context.MODE_PRIVATE);
            androidId = pref.getString("uuid", null);
            if (androidId == null) {
                androidId = UUID.randomUUID().toString();
                pref.edit().putString("uuid", androidId).apply();
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(androidId.getBytes("UTF-8"))) {
                // Each of the 32 digest bytes becomes two hex digits, giving 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // If hashing fails, the unhashed id is returned instead.
            return androidId;
        }
    }
}
