/*
 * Static shortcuts for reading and writing uid and gid that need only a Context. Each call builds
 * a fresh ConfigPreference over the same file, so no instance is kept between calls.
 */
package com.dorrobex.A6988478760380.system;

import android.content.Context;

/**
 * 持久化存储工具类
 */
public final class PreferenceTools {
    private static final String TAG = PreferenceTools.class.getSimpleName();

    /**
     * 更新UserId
     */
    public static boolean updateUid(Context context, String value) {
        ConfigPreference configPreference = new ConfigPreference(context);
        return configPreference.updateUid(value);
    }

    /**
     * 获取用户id
     * 
     * @return 用户ID
     */
    public static String getUid(Context context) {
        ConfigPreference configPreference = new ConfigPreference(context);
        // Empty when nothing is stored, because ConfigPreference supplies that default.
        String uid = configPreference.getUid();

        return uid;
    }

    /**
     * 获取gid
     * 
     * @return gid
     */
    public static String getGid(Context context) {
        ConfigPreference configPreference = new ConfigPreference(context);
        String gid = configPreference.getGid();

        return gid;
    }

    /**
     * 更新gid
     */
    public static boolean updateGid(Context context, String value) {
        ConfigPreference configPreference = new ConfigPreference(context);
        // The boolean is passed straight through from updateValue.
        return configPreference.updateGid(value);
    }
}
