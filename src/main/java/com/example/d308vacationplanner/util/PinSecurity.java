/*
 * Stores a PIN as a SHA-256 hex hash, together with an enabled flag, in private SharedPreferences.
 * savePin and clearPin keep the flag in step with the hash, and verifyPin hashes the candidate PIN
 * and compares it with the saved hash.
 */
package com.example.d308vacationplanner.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class PinSecurity {

    private static final String PREFS = "security_prefs";
    private static final String KEY_PIN_ENABLED = "pin_enabled";
    private static final String KEY_PIN_HASH = "pin_hash";

    private PinSecurity() {}

    public static boolean isPinEnabled(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(KEY_PIN_ENABLED, false);
    }

    public static void setPinEnabled(Context context, boolean enabled) {
        getPrefs(context).edit()
                .putBoolean(KEY_PIN_ENABLED, enabled)
                .apply();
    }

    public static void savePin(Context context, String pin) {
        String hash = sha256(pin);
        getPrefs(context).edit()
                .putString(KEY_PIN_HASH, hash)
                .apply();
        // Saving a PIN also turns the lock on, and each of the two edits is applied
        // asynchronously.
        setPinEnabled(context, true);
    }

    public static boolean verifyPin(Context context, String pin) {
        SharedPreferences prefs = getPrefs(context);
        String savedHash = prefs.getString(KEY_PIN_HASH, null);
        // With no hash stored, every PIN fails, even if the enabled flag is still true.
        if (savedHash == null) {
            return false;
        }
        return savedHash.equals(sha256(pin));
    }

    public static void clearPin(Context context) {
        getPrefs(context).edit()
                .remove(KEY_PIN_HASH)
                .apply();
        // The hash is removed before the flag is cleared, so verifyPin returns false afterward.
        setPinEnabled(context, false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String sha256(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null pin makes getBytes throw inside the try, and the catch then returns an empty
            // string.
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));

            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Writes two lowercase hex digits per byte, so the 32-byte digest becomes 64
                // characters; for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
