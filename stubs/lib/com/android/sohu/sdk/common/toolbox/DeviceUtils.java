// Stand-in for DeviceUtils of the sohu common toolbox: the device id is the Android id (apps may no longer read the IMEI).
package com.android.sohu.sdk.common.toolbox;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
