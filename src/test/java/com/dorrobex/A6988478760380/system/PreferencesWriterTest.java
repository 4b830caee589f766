package com.dorrobex.A6988478760380.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesWriterTest {

    @Test
    public void migrationRunsOnceThenVersionIsCurrent() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences old = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        old.edit().putString("uid", "1").commit();

        // Version 0 (nothing stored): the old "setting" file is wiped and version 1 is written.
        ConfigPreference config = new ConfigPreference(context);
        assertEquals(1, config.getVersion());
        assertFalse(old.contains("uid"));

        // Version 1 already stored: no migration.
        old.edit().putString("uid", "2").commit();
        new ConfigPreference(context);
        assertTrue(old.contains("uid"));
    }
}
