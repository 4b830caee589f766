// Stand-in for StringUtils of the sohu common toolbox: null-safe blank and empty checks.
package com.android.sohu.sdk.common.toolbox;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
