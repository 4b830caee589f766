/*
 * Wraps one private SharedPreferences file and stores a schema version in it under a fixed key.
 * The constructor opens the file and then runs the subclass's initPreferenceChanges, which can
 * compare getVersion with its own number and call updateVersion after migrating.
 */
package com.dorrobex.A6988478760380.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个SharedPreferences文件的读写，带版本号；创建时先调用initPreferenceChanges做版本迁移
 */
public abstract class PreferencesWriter {

    private static final String KEY_VERSION = "preferences_version";

    protected Context mContext;

    private SharedPreferences mPreferences;

    public PreferencesWriter(Context context, String fileName) {
        mContext = context;
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Runs inside the base constructor, before any subclass field initializers, so the
        // override must not rely on subclass fields.
        initPreferenceChanges();
    }

    protected abstract void initPreferenceChanges();

    public SharedPreferences getPreference() {
        return mPreferences;
    }

    /** 0 when no version is stored yet */
    public int getVersion() {
        return mPreferences.getInt(KEY_VERSION, 0);
    }

    public boolean updateVersion(int version) {
        // commit writes synchronously and returns whether the write succeeded.
        return mPreferences.edit().putInt(KEY_VERSION, version).commit();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean updateValue(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }
}
