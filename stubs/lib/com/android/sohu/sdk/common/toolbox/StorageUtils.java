// Stand-in for StorageUtils of the sohu common toolbox: the external storage root, ending in "/".
package com.android.sohu.sdk.common.toolbox;

import android.os.Environment;

public class StorageUtils {

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
