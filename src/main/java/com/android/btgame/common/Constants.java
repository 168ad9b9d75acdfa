package com.android.btgame.common;

public class Constants {

    /**
     * The channel used when the APK carries no channel entry.
     */
    public static final String APP_CHANNEL_DEF = "default";

    // set from the APK's channel marker by ChannelUtils.readChannelFromApk
    public static String GAME_ID = "";

    // the backend's address; relative image and API paths are resolved against it
    public static String URL_BASE_HOST = "http://localhost/";
}
