package com.up.ads.constants;

/**
 * Names the SDK reports with, and the Unity player it reaches the game through.
 */
public class AdReportKeys {
    public static final String KEY_EVENT = "event";
    public static final String KEY_VALUE = "value";
    public static final String KEY_ADAPTER_NAME = "adapter";
    public static final String MESSAGE_LOG_PREFIX = "send to game: ";
    public static final String PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    public static final String ACTIVITY_FIELD_NAME = "currentActivity";
    public static final String ACTIVITY_CLASS_NAME = "android.app.Activity";
    public static final String SEND_MESSAGE_METHOD_NAME = "UnitySendMessage";
}
