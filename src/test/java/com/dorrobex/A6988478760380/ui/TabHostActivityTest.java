package com.dorrobex.A6988478760380.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.dorrobex.A6988478760380.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TabHostActivityTest extends AppTestBase {

    @Test
    public void appStartsWithItsTabBar() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        TabHostActivity tabs = open(TabHostActivity.class, launch);
        FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            host.setCurrentTab(i);
            labels.append(host.getCurrentTabTag()).append(' ');
        }
        assertEquals("首页 投资 借款 我的账户 更多 ", labels.toString());
    }
}
