// Stand-in for ToastUtils of the sohu common toolbox: plain Android toasts.
package com.android.sohu.sdk.common.toolbox;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void initToast(String packageName) {
        // nothing to prepare: each toast is made when it is shown
    }

    public static void ToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
