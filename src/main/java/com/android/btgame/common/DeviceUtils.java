/*
 * Gives the device one random identifier, which is created on the first request and then kept in
 * private shared preferences.
 */
package com.android.btgame.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    private static final String PREFS_NAME = "device";
    private static final String KEY_UNIQUE_ID = "unique_id";

    public static synchronized String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uniqueId = prefs.getString(KEY_UNIQUE_ID, null);
        // On the first call a UUID is made and saved, and synchronized stops two callers from
        // creating different ids.
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
        }
        return uniqueId;
    }
}
