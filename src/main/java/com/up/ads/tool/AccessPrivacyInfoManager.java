/*
 * Stores the player's privacy answer in the app's preferences as the name of its enum constant
 * under one key, and reads it back by matching that name against the constants.
 */
package com.up.ads.tool;

import android.content.Context;

import com.up.ads.common.util.PrefsUtil;

/**
 * The player's answer to the privacy question, kept across restarts.
 */
public class AccessPrivacyInfoManager {
    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown,
        UPAccessPrivacyInfoStatusAccepted,
        UPAccessPrivacyInfoStatusDefined
    }

    private static final String KEY = "access_privacy_info_status";

    public static void setStatus(Context context, UPAccessPrivacyInfoStatusEnum status) {
        PrefsUtil.putString(context, KEY, status.name());
    }

    /**
     * No stored value, or one that matches no constant's name, reads as the unknown status; a name
     * saved by setStatus matches exactly.
     */
    public static UPAccessPrivacyInfoStatusEnum getStatus(Context context) {
        String status = PrefsUtil.getString(context, KEY);
        for (UPAccessPrivacyInfoStatusEnum value : UPAccessPrivacyInfoStatusEnum.values()) {
            if (value.name().equals(status)) {
                return value;
            }
        }
        return UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown;
    }
}
