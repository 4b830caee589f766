package com.dorrobex.A6988478760380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import com.dorrobex.A6988478760380.control.http.RequestManager;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_login;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.equwei.quweilicai.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import standin.StandInServer;

/**
 * Base of the app's tests: the real screens under Robolectric against the stand-in server, which starts once per JVM and
 * goes back to its starting data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    private static final List<Activity> screens = new ArrayList<>();

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.reset();
    }

    private final Properties changedSettings = new Properties();

    /** Sets a value of settings.properties as CommonUtil keeps it (read once into a static Properties), until the test ends. */
    public void setting(String key, String value) throws Exception {
        Field field = CommonUtil.class.getDeclaredField("settings");
        field.setAccessible(true);
        Properties settings = (Properties) field.get(null);
        if (!changedSettings.containsKey(key)) {
            changedSettings.setProperty(key, settings.getProperty(key));
        }
        settings.setProperty(key, value);
    }

    @After
    public void putSettingsBack() throws Exception {
        for (String key : changedSettings.stringPropertyNames()) {
            setting(key, changedSettings.getProperty(key));
        }
    }

    /**
     * Stops the countdown timers of the screens that the test opened, which would tick on into the next test, and lets
     * every request, upload, picture download and tick that the test started end within it.
     */
    @After
    public void letRequestsEnd() throws IllegalAccessException {
        settled();
        for (Activity screen : screens) {
            stopTimers(screen);
            if (screen instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                    stopTimers(fragment);
                }
            }
        }
        screens.clear();
        waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(entry -> entry.getKey() != Thread.currentThread()
                && Arrays.stream(entry.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.dorrobex.")
                        || frame.getClassName().startsWith("com.lidroid."))));
        ShadowLooper.idleMainLooper();
    }

    /** Cancels the countdown timers that the screen or fragment keeps in its own fields. */
    private static void stopTimers(Object part) throws IllegalAccessException {
        for (Field field : part.getClass().getDeclaredFields()) {
            if (field.getType() == Timer.class) {
                field.setAccessible(true);
                if (field.get(part) != null) {
                    ((Timer) field.get(part)).cancel();
                }
            }
        }
    }

    /** Waits until the app's latest request has answered; screens chain requests (an answer sends the next), so this waits for the last. */
    public static void settled() {
        waitUntil(() -> RequestManager.getInstance().currentTask == null
                || RequestManager.getInstance().currentTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the main looper, and lets the app's requests in flight answer, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Builds the screen from the intent as the host would: created, started, resumed and visible. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        screens.add(opened);
        return opened;
    }

    /** Opens the screen that the given one has just started, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view to click", view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the app as the launcher does: TabHostActivity from the package's launch intent, created, started and resumed. */
    public static ActivityController<TabHostActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<TabHostActivity> tabs = Robolectric.buildActivity(TabHostActivity.class, intent).setup();
        screens.add(tabs.get());
        return tabs;
    }

    /** Starts the app and lets the home tab's requests answer. */
    public static TabHostActivity home() {
        TabHostActivity tabs = launch().get();
        waitUntil(() -> text(tabs, R.id.tv_title_bond).length() > 0);
        return tabs;
    }

    public static FragmentTabHost host(TabHostActivity tabs) {
        return (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
    }

    /** Logs in through Activity_login as a screen opens it (for the tests that are not about login). */
    public static void login(String name, String pwd) {
        login(new Intent(RuntimeEnvironment.getApplication(), Activity_login.class), name, pwd);
    }

    /** Logs in through Activity_login opened with the given intent and waits until it closes. */
    public static void login(Intent intent, String name, String pwd) {
        Activity_login login = open(Activity_login.class, intent);
        type(login, R.id.et_username, name);
        type(login, R.id.et_pass, pwd);
        click(login, R.id.btnLogin);
        waitUntil(login::isFinishing);
    }

    /** The message of the hint dialog shown last, once no loading dialog is in front of it; null if none shows. */
    public static String hint() {
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The dialog shown last, once no loading dialog is in front of it and it shows. */
    public static AlertDialog dialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog()
                instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Draws through the given points (0-8, row by row) on the gesture screen's nine-point view. */
    public static void draw(Activity screen, int... points) {
        View v = ((ViewGroup) screen.findViewById(R.id.nine_con)).getChildAt(0);
        float side = Math.min(v.getWidth(), v.getHeight());
        assertTrue("nine-point view not laid out", side > 0);
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < points.length; k++) {
            float x = (v.getWidth() - side) / 2 + side * (2 * (points[k] % 3) + 1) / 6;
            float y = (v.getHeight() - side) / 2 + side * (2 * (points[k] / 3) + 1) / 6;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (k == points.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The list's own rows, without the header and footer the pull-to-refresh list adds. */
    public static ListAdapter rows(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** Pulls the list as the user does: it shows its spinner and the screen refreshes; the spinner must stop. */
    public static void pull(PullToRefreshBase<?> ptr, Runnable refresh) {
        ptr.setRefreshing();
        refresh.run();
        waitUntil(() -> !ptr.isRefreshing());
    }

    /** A field that the test can't reach otherwise: the stand-in server's state, or a screen's. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The session of the user logged in to the app. */
    public static String session() {
        return ZKBCApplication.getInstance().getP2pUser().sessionId;
    }

    public static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** A message sent to the stand-in server as another client would, to set up state; the reply must be a success. */
    public static JsonObject post(String messageId, JsonObject q) {
        JsonObject reply = JsonParser.parseString(send(CommonUtil.getValue("urlHost") + messageId, "application/json",
                q.toString().getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
        assertEquals(reply.toString(), 0, reply.get("statusCode").getAsInt());
        return reply;
    }

    public static String send(String url, String type, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The page at the URL, as a browser fetches it. */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
