/*
 * Keeps the push-receive time range in a versioned preferences file and lets callers listen for
 * changes to it. Unlike ConfigPreference, its version step only records version 1 and does no
 * migration.
 */
package com.dorrobex.A6988478760380.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置信息存储<br>
 * 通过本类存储指定key的值
 */
public class SettingPreference extends PreferencesWriter {

    private static final String FILE_NAME = "sohu_settings";

    private static final int VERSION = 1;

    /**
     * Public so that change listeners can compare the key they receive against it.
     */
    public static final String KEY_PUSH_TIME_RANGE = "push_time_range";

    /**
     * Returned whenever no range has been stored; it is written as a start and an end time in
     * hours and minutes, joined by a hyphen.
     */
    private static final String DEFAULT_PUSH_TIME_RANGE = "08:00-22:00";

    public SettingPreference(Context context) {
        super(context, FILE_NAME);
    }

    @Override
    protected void initPreferenceChanges() {
        int version = getVersion();

        if (version != VERSION) {
            updateVersion(VERSION);
        }
    }

    /**
     * 获取推送接受时间段
     * 
     * @return String
     */
    public String getPushTimeRange() {
        return getString(KEY_PUSH_TIME_RANGE, DEFAULT_PUSH_TIME_RANGE);
    }

    /**
     * 设置推送接受时间段
     */
    public boolean updatePushTimeRange(String timeRange) {
        return updateValue(KEY_PUSH_TIME_RANGE, timeRange);
    }

    /**
     * 注册一个当setting变化时调用的监听
     */
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Callers should keep their own reference to the listener, because SharedPreferences does
        // not hold it strongly.
        getPreference().registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 取消注册一个当setting变化时调用的监听
     */
    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreference().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
