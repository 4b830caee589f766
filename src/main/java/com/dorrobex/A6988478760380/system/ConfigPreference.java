/*
 * Stores uid and gid strings in the config preferences file through PreferencesWriter. The first
 * migration also clears an older preferences file.
 */
package com.dorrobex.A6988478760380.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置信息存储<br>
 * 通过本类存储指定key的值
 */
public class ConfigPreference extends PreferencesWriter {

    private static final String FILE_NAME = "config";

    private static final int VERSION = 1;

    private static final String KEY_NEW_UID = "new_uid";

    private static final String DEFAULT_UID = "";

    private static final String KEY_NEW_GID = "new_gid";

    private static final String DEFAULT_GID = "";

    private static final String DEFAULT_STRING = "";

    public ConfigPreference(Context context) {
        super(context, FILE_NAME);
    }

    /**
     * A stored version of 0 clears the old file; any version other than 1 is then rewritten as 1,
     * so a stored 1 skips both steps. Example: a fresh install reads 0, clears the old file and
     * records 1.
     */
    @Override
    protected void initPreferenceChanges() {
        int version = getVersion();
        if (version == 0) {
            changeFromVersion0();
        }

        if (version != VERSION) {
            updateVersion(VERSION);
        }
    }

    @SuppressLint("InlinedApi")
    private void changeFromVersion0() {
        SharedPreferences sharePreferences_old = mContext.getSharedPreferences("setting",
                Context.MODE_MULTI_PROCESS);
        // commit is synchronous, so the old data is gone before the version is updated.
        sharePreferences_old.edit().clear().commit();
    }

    /**
     * Returns an empty string when no uid has been stored.
     */
    public String getUid() {

        return getString(KEY_NEW_UID, DEFAULT_UID);
    }

    /**
     * 更新uid
     */
    public boolean updateUid(String value) {
        return updateValue(KEY_NEW_UID, value);
    }

    public String getGid() {

        return getString(KEY_NEW_GID, DEFAULT_GID);
    }

    /**
     * 更新gid
     */
    public boolean updateGid(String value) {
        return updateValue(KEY_NEW_GID, value);
    }
}
