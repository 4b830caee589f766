/*
 * Saves and reads the session id under one key in a private preferences file, which it opens
 * through the application singleton.
 */
package com.dorrobex.A6988478760380.system;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionTools {

    private static final String SESSION_FILE = "ZKBC_SESSION_FILE";

    public static void saveSessionId(String sessionId) {
        // Needs ZKBCApplication's constructor to have run. commit writes synchronously.
        SharedPreferences sharedPreferences = ZKBCApplication.getInstance().getSharedPreferences(
                SESSION_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sessionId", sessionId);
        editor.commit();
    }

    public static String getSessionId() {
        // Returns an empty string when nothing was saved; like the save path, it fails if no
        // application instance exists yet.
        return ZKBCApplication.getInstance().getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE)
                .getString("sessionId", "");

    }

}
