/*
 * Reads the image-loading switch from private shared preferences through the static application
 * context, and defaults to on when nothing is stored.
 */
package com.android.btgame.common;

import android.content.Context;

import com.android.btgame.app.App;

public class AppConfig {

    public static final String PREFS_NAME = "app_config";
    public static final String KEY_LOAD_IMAGE = "load_image";

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isLoadImageEnabled() {
        // Needs App.onCreate to have run first, because the context comes from App.
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_LOAD_IMAGE, true);
    }
}
