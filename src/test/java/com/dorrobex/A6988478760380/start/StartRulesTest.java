/*
 * Drives the app's start screen, TabHostActivity, through its launch rules: how long the splash
 * shows, which tabs the bar holds for each setting, leaving on a second back press, behaviour
 * while offline, and the gesture screen for a logged-in user. It also opens the 更多 tab's pages and
 * the register screen's terms pages. The `page` helper checks that each page's title and loaded
 * asset file agree. The `tabBar` helper names the bar's tabs by the picture resource each one
 * shows. Tests that change process-wide state (the security manager, the offline flag, the active
 * network) put it back in a finally block.
 */
package com.dorrobex.A6988478760380.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorrobex.A6988478760380.AppTestBase;
import com.dorrobex.A6988478760380.ui.Activity_aboutUs;
import com.dorrobex.A6988478760380.ui.Activity_gesture;
import com.dorrobex.A6988478760380.ui.Activity_privacyTerm;
import com.dorrobex.A6988478760380.ui.Activity_register;
import com.dorrobex.A6988478760380.ui.Activity_useTerm;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.util.CheckNetWorkUtil;
import com.equwei.quweilicai.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

/** The start's own rules (TabHostActivity) and the More tab with its pages. */
public class StartRulesTest extends AppTestBase {

    @Test
    public void splashShowsForTwoSecondsAndTheTabsFollowTheBorrowSetting() throws Exception {
        TabHostActivity tabs = home();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.iv_splash).getVisibility());
        // Two seconds of main-looper time run the splash's delayed hide, so the check just before
        // it confirms the splash is up at launch.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.iv_splash).getVisibility());
        assertEquals("首页 投资 借款 我的账户 更多", tabBar(tabs));

        // With isShowBorrow set to "0" the 借款 tab drops out of the bar, and a gesture-at-start
        // setting with no saved gesture still leads to the tabs.
        setting("isShowBorrow", "0");
        setting("startAppShowGes", "1"); // but no gesture is set
        assertEquals("首页 投资 我的账户 更多", tabBar(home()));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        TabHostActivity tabs = home();
        back(tabs);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Once two seconds have passed the next press counts as a first press again, so a second
        // toast shows (count 2) and the screen keeps running.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        back(tabs);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(tabs.isFinishing());
        // The third press comes within two seconds of the second, so the app calls System.exit;
        // this manager turns that call into a SecurityException carrying the status, so the test
        // can see it without the JVM stopping, while the empty checkPermission lets every other
        // check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(tabs);
            fail("the app did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally means a failed assertion cannot leave exit blocked
            // for later tests.
            System.setSecurityManager(null);
        }
        // Before exiting, the screen started a home-category intent, which is still queued on its
        // shadow.
        assertTrue(shadowOf(tabs).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void offlineRequestsAreTurnedAwayWithAToastUntilTheNetworkReturns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored after the launch has run with a
        // disconnected Wi-Fi connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        try {
            TabHostActivity tabs = launch().get();
            ShadowLooper.idleMainLooper();
            assertEquals("请确认网络已连接", ShadowToast.getTextOfLatestToast());
            // The offline launch sends no loan request, so the loan title stays empty.
            assertEquals("", text(tabs, R.id.tv_loan_title));

            shadowOf(cm).setActiveNetworkInfo(online);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            host(tabs).setCurrentTabByTag("借款");
            // The wait holds until the static offline flag has cleared and the 借款 list has been
            // filled by a real answer.
            waitUntil(() -> !CheckNetWorkUtil.isNotConnetion && text(tabs, R.id.tv_title).equals("借款")
                    && list(tabs, R.id.lv_product).getCount() > 1);
        } finally {
            // isNotConnetion is static, so it is reset even if the wait fails; otherwise later
            // tests would start out marked offline.
            CheckNetWorkUtil.isNotConnetion = false;
        }
    }

    @Test
    public void aLoggedInInvestorSetsAGestureFirstThenGetsTheTabsAtHisAccount() {
        server.createUser("starter", "abc12345", "13800000002");
        login("starter", "abc12345");
        TabHostActivity first = launch().get();
        assertEquals(Activity_gesture.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // A logged-in user with no gesture is sent to Activity_gesture first, and the start screen
        // finishes behind it.
        assertTrue("the start stays blank behind the gesture screen", first.isFinishing());

        RuntimeEnvironment.getApplication().getSharedPreferences("saved_PWD", Context.MODE_PRIVATE).edit().putBoolean("SetSuccess", true).commit();
        TabHostActivity tabs = launch().get();
        assertEquals("首页 投资 借款 我的账户 更多", tabBar(tabs));
        // With SetSuccess true in saved_PWD, the launch shows the full bar on index 3, which in
        // the order 首页 投资 借款 我的账户 更多 is 我的账户.
        assertEquals(3, host(tabs).getCurrentTab());
    }

    @Test
    public void moreTabAndOtherScreensOpenThePagesWithTheirText() throws Exception {
        TabHostActivity tabs = home();
        host(tabs).setCurrentTabByTag("更多");
        ShadowLooper.idleMainLooper();
        assertEquals("更多", text(tabs, R.id.tv_title));
        page(tabs, R.id.tv_more_aboutus, Activity_aboutUs.class, "关于我们", "aboutus.html");

        // The register screen is opened directly with an application-context intent, because its
        // terms links are reached from there and not from the tabs.
        Activity_register register = open(Activity_register.class, new Intent(RuntimeEnvironment.getApplication(), Activity_register.class));
        page(register, R.id.tv_protocol, Activity_useTerm.class, "使用条款", "usingterm.html");
        page(register, R.id.tv_protocol_privacy, Activity_privacyTerm.class, "隐私条款", "privacyterm.html");
    }

    /** Opens the page the view starts: its title, and the text of the file its web view loads. */
    private static void page(Activity from, int id, Class<? extends Activity> screen, String title, String file) throws Exception {
        click(from, id);
        Activity page = next(from, screen);
        assertEquals(title, text(page, R.id.tv_title));
        // The web view must have loaded the page from the app's assets under the given file name.
        assertEquals("file:///android_asset/" + file, shadowOf((WebView) page.findViewById(R.id.tv_content)).getLastLoadedUrl());
        // Reading the same asset and finding an h3 heading equal to the title proves that the file
        // and the screen title match; try-with-resources closes the stream.
        try (InputStream in = page.getAssets().open(file)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>" + title + "</h3>"));
        }
    }

    /** The tabs of the bar in order, named by the picture each one shows. */
    private static String tabBar(TabHostActivity tabs) {
        FragmentTabHost host = host(tabs);
        StringBuilder b = new StringBuilder();
        int[] pictures = {R.drawable.menu_home_bg, R.drawable.menu_invest_bg, R.drawable.menu_borrow_bg, R.drawable.menu_mine_bg,
                R.drawable.menu_more_bg};
        String[] names = {"首页", "投资", "借款", "我的账户", "更多"};
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            ImageView iv = (ImageView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.iv);
            // A tab whose picture is not in the table adds no name, so with the borrow tab hidden
            // the four pictures give "首页 投资 我的账户 更多".
            for (int k = 0; k < pictures.length; k++) {
                if (shadowOf(iv.getDrawable()).getCreatedFromResId() == pictures[k]) {
                    b.append(b.length() == 0 ? "" : " ").append(names[k]);
                }
            }
        }
        return b.toString();
    }

    private static void back(Activity screen) {
        // Only the key-down event is sent; idling the looper afterwards runs whatever the press
        // posted, such as the toast.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}
