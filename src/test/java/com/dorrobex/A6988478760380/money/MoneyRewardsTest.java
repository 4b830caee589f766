package com.dorrobex.A6988478760380.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrobex.A6988478760380.AppTestBase;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_integrateShopMall;
import com.dorrobex.A6988478760380.ui.Activity_inviteFriends;
import com.dorrobex.A6988478760380.ui.Activity_moneyFlow;
import com.dorrobex.A6988478760380.ui.Activity_redBag;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.equwei.quweilicai.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalrevio.llzf_ServiceUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** Money records, red money, invite friends, points mall. */
public class MoneyRewardsTest extends AppTestBase {

    private static final String PWD = "pass1234";

    /** 资金记录 from 我的账户: newest first with type, time, loan and amount; page one holds 15, pulling up shows 10 more. */
    @Test
    public void moneyRecordsOpenFromMyAccountAndPageOnPullUp() throws Exception {
        TabHostActivity tabs = login("flowuser");
        server.user("flowuser").balance = new BigDecimal("5000");
        for (int i = 0; i < 17; i++) invest("1", "100", null);
        Activity_moneyFlow flow = openFlow(tabs);
        ListView list = list(flow, R.id.lv_money_flow);
        waitUntil(() -> count(list) == 15);
        View row = row(list, 0);
        assertEquals("投资冻结|个人消费借款|100.00", texts(row, R.id.tvTitle, R.id.tvProject, R.id.tvAmount));
        assertTrue(texts(row, R.id.tvTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        flow.onPullUpToRefresh(null);
        waitUntil(() -> count(list) == 17);
    }

    /** Each type sends its code (充值 103 for the llzf account, 其他类型 -1) and each period its index; an empty result clears the list. */
    @Test
    public void moneyRecordFiltersSendTheirCodes() throws Exception {
        TabHostActivity tabs = login("filteruser");
        server.user("filteruser").balance = new BigDecimal("1000");
        topUp("300");
        ageOldestRecord(20);
        invest("1", "1000", redId("注册红包"));
        Activity_moneyFlow flow = openFlow(tabs);
        ListView list = list(flow, R.id.lv_money_flow);
        waitUntil(() -> count(list) == 2);
        assertEquals("红包返现|投资冻结", texts(row(list, 0), R.id.tvTitle) + "|" + texts(row(list, 1), R.id.tvTitle));
        pick(flow, R.id.sp2, 1); // 1个月
        waitUntil(() -> count(list) == 3);
        pick(flow, R.id.sp1, 8); // 充值
        waitUntil(() -> count(list) == 1 && texts(row(list, 0), R.id.tvTitle, R.id.tvAmount).equals("充值|300.00"));
        pick(flow, R.id.sp1, 10); // 其他类型
        waitUntil(() -> count(list) == 1 && texts(row(list, 0), R.id.tvTitle, R.id.tvAmount).equals("红包返现|20.00"));
        pick(flow, R.id.sp1, 3); // 投资冻结
        waitUntil(() -> count(list) == 1 && texts(row(list, 0), R.id.tvTitle, R.id.tvAmount).equals("投资冻结|1000.00"));
        pick(flow, R.id.sp1, 9); // 提现: none
        waitUntil(() -> count(list) == 0);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    /** 我的红包: the current tab with amounts and rates, use range and dates; the used tab with the red money an investment used. */
    @Test
    public void redMoneyShowsCurrentAndUsedTabs() throws Exception {
        TabHostActivity tabs = login("reduser");
        server.user("reduser").balance = new BigDecimal("1000");
        invest("1", "1000", redId("注册红包"));
        Activity_redBag red = fromMore(tabs, R.id.tv_more_redbag, Activity_redBag.class);
        ListView list = list(red, R.id.lv_product);
        waitUntil(() -> count(list) == 2);
        String today = day(0);
        int[] ids = {R.id.tv_left, R.id.tv_type, R.id.tv_redMoney_type, R.id.tv_danwei, R.id.money_amount, R.id.tv_danwei1,
                R.id.tv_use, R.id.tv_startTime, R.id.tv_endTime};
        assertEquals("加\n息\n券|新手加息券|利率:||1.50|%|年化利率加1.5%|" + today + "|" + day(15), texts(row(list, 0), ids));
        assertEquals("体\n验\n金|体验金|金额:|￥|5000.00||5000元体验金|" + today + "|" + day(7), texts(row(list, 1), ids));
        assertTrue(row(list, 0).findViewById(R.id.tv_left).isEnabled());
        red.findViewById(R.id.rb_top2).performClick();
        waitUntil(() -> count(list) == 1);
        assertEquals("返\n现\n红\n包|注册红包|金额:|￥|20.00||投资满1000元返20元|" + today + "|" + day(30), texts(row(list, 0), ids));
        assertFalse(row(list, 0).findViewById(R.id.tv_left).isEnabled());
    }

    /** 邀请好友: 立即邀请 shares the code link and text under the app's name; a friend who signs up with it is listed with the reward. */
    @Test
    public void inviteSharesTheCodeAndListsInvitedFriends() throws Exception {
        Activity_inviteFriends invite = fromMore(login("inviter"), R.id.tv_more_invite, Activity_inviteFriends.class);
        ListView list = list(invite, R.id.lv_product);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0|0.00", texts(row(list, 0), R.id.tv_personCount) + "|" + texts(row(list, 1), R.id.tv_inviteRewardCount));
        click(invite, R.id.btn_menu);
        String share = ShadowToast.getTextOfLatestToast();
        String prefix = "趣味理财 分享：我在这里理财，注册即送红包，快来一起赚钱吧！" + CommonUtil.getValue("websiteUrl") + "/invite?code=";
        assertTrue(share, share.startsWith(prefix));
        JsonObject q = new JsonObject();
        q.addProperty("phonenumber", "13900000002");
        post("getVfcodeForRegister", q);
        q.addProperty("loginname", "friend01");
        q.addProperty("password", PWD);
        q.addProperty("vfcode", server.lastCode("13900000002"));
        q.addProperty("invitecode", share.substring(prefix.length()));
        post("register", q); // the friend signs up on the web page the link opens
        invite.onPullDownToRefresh(null);
        waitUntil(() -> count(list) == 4);
        assertEquals("1|10.00", texts(row(list, 0), R.id.tv_personCount) + "|" + texts(row(list, 1), R.id.tv_inviteRewardCount));
        assertEquals("friend01|10|" + server.user("friend01").regdate, texts(row(list, 3), R.id.tv_name, R.id.tv_inviteRewardCount, R.id.tv_time));
    }

    /** 积分商城: goods with pictures; one the points cover is exchanged and the points fall, one they do not cover is refused. */
    @Test
    public void pointsMallExchangesOnlyWhatThePointsCover() throws Exception {
        TabHostActivity tabs = login("malluser");
        server.user("malluser").points = 600;
        Activity_integrateShopMall mall = fromMore(tabs, R.id.tv_more_shopmall, Activity_integrateShopMall.class);
        GridView grid = (GridView) ((PullToRefreshAdapterViewBase<?>) mall.findViewById(R.id.ptr_refresh_invester)).getRefreshableView();
        waitUntil(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2).findViewById(R.id.iv_icon)).getDrawable() != null);
        assertEquals("双肩背包|800", texts(grid.getChildAt(2), R.id.tv_name, R.id.tv_integrateCount));
        grid.getChildAt(2).findViewById(R.id.btn_transfer).performClick();
        assertEquals("积分不足，无法兑换", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("保温杯|300", texts(grid.getChildAt(1), R.id.tv_name, R.id.tv_integrateCount));
        grid.getChildAt(1).findViewById(R.id.btn_transfer).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您将减少300积分,确定兑换?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(300, server.user("malluser").points);
        grid.getChildAt(0).findViewById(R.id.btn_transfer).performClick(); // 500 > the 300 left
        assertEquals("积分不足，无法兑换", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(300, server.user("malluser").points);
        grid.getChildAt(0).findViewById(R.id.iv_icon).performClick(); // the picture opens large, with a 返回 button
        assertEquals("返回", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /** A pulled list stops refreshing when a page brings no rows or no answer comes; a failed pull-up asks for the same page again. */
    @Test
    public void pulledListsStopRefreshingOnEmptyPagesAndFailures() throws Exception {
        TabHostActivity tabs = login("pulluser");
        Activity_moneyFlow flow = open(Activity_moneyFlow.class, new Intent(tabs, Activity_moneyFlow.class));
        Activity_redBag red = open(Activity_redBag.class, new Intent(tabs, Activity_redBag.class));
        Activity_integrateShopMall mall = open(Activity_integrateShopMall.class, new Intent(tabs, Activity_integrateShopMall.class));
        settled();
        assertFalse(spins(flow, R.id.lv_money_flow, true)); // no records yet
        assertFalse(spins(red, R.id.lv_product, false)); // no second page
        setting("urlHost", "http://127.0.0.1:1/app/");
        assertFalse(spins(flow, R.id.lv_money_flow, true));
        assertFalse(spins(red, R.id.lv_product, false));
        assertEquals(2, (int) field(red, "pageNoNow"));
        assertFalse(spins(mall, R.id.ptr_refresh_invester, false));
        assertEquals(1, (int) field(mall, "pageNo"));
    }

    /** An answer fills the tab it was asked for, though the user switched tabs before it came. */
    @Test
    public void redMoneyAnswersFillTheTabTheyWereAskedFor() throws Exception {
        TabHostActivity tabs = login("tabuser");
        Activity_redBag red = open(Activity_redBag.class, new Intent(tabs, Activity_redBag.class));
        settled();
        ListView list = list(red, R.id.lv_product);
        red.onPullDownToRefresh(null);
        red.findViewById(R.id.rb_top2).performClick();
        settled();
        assertEquals(0, count(list)); // nothing used yet
        red.findViewById(R.id.rb_top1).performClick();
        assertEquals(3, count(list));
    }

    /** A friend's reward keeps its cents; a failed request ends the pull, and its message blocks sharing only until a request succeeds. */
    @Test
    public void inviteListGetsOverFailuresAndShowsCents() throws Exception {
        TabHostActivity tabs = login("inviter2");
        server.createUser("friend02", PWD, "13900000003").invitedBy = "inviter2";
        JsonElement reward = data().get("inviteReward");
        data().addProperty("inviteReward", "0.50");
        try {
            String sid = session(), host = CommonUtil.getValue("urlHost");
            ZKBCApplication.getInstance().getP2pUser().sessionId = ""; // the code request is refused: 请先登录
            Activity_inviteFriends invite = open(Activity_inviteFriends.class, new Intent(tabs, Activity_inviteFriends.class));
            settled();
            ZKBCApplication.getInstance().getP2pUser().sessionId = sid;
            setting("urlHost", "http://127.0.0.1:1/app/");
            assertFalse(spins(invite, R.id.lv_product, true));
            setting("urlHost", host);
            assertFalse(spins(invite, R.id.lv_product, true));
            ListView list = list(invite, R.id.lv_product);
            assertEquals("0.50|friend02|0.50", texts(row(list, 1), R.id.tv_inviteRewardCount) + "|"
                    + texts(row(list, 3), R.id.tv_name, R.id.tv_inviteRewardCount));
            click(invite, R.id.btn_menu);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("趣味理财 分享"));
        } finally {
            data().add("inviteReward", reward);
        }
    }

    /** A picture that fails to download leaves the others shown; a refused exchange gives the points back; each download has its own file. */
    @Test
    public void pointsMallGetsOverFailures() throws Exception {
        TabHostActivity tabs = login("malluser2");
        JsonObject bag = data().getAsJsonArray("goods").get(2).getAsJsonObject();
        bag.addProperty("picture", "none.png");
        Activity_integrateShopMall mall;
        try {
            mall = open(Activity_integrateShopMall.class, new Intent(tabs, Activity_integrateShopMall.class).putExtra("useIntegrateCount", 600));
            settled();
        } finally {
            bag.addProperty("picture", "goods_bag.png");
        }
        GridView grid = (GridView) ((PullToRefreshAdapterViewBase<?>) mall.findViewById(R.id.ptr_refresh_invester)).getRefreshableView();
        waitUntil(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_icon)).getDrawable() != null);
        grid.getChildAt(1).findViewById(R.id.btn_transfer).performClick(); // 300 of the 600; the server has none
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settled();
        grid.getChildAt(0).findViewById(R.id.btn_transfer).performClick();
        assertEquals("您将减少500积分,确定兑换?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 50; i++) assertTrue(names.add(Activity_integrateShopMall.createFileName()));
    }

    /** Pulls the list down or up as the user does and lets the request end; true while the list still shows it refreshing. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean spins(Activity screen, int id, boolean down) {
        PullToRefreshBase ptr = (PullToRefreshBase) screen.findViewById(id);
        ptr.setRefreshing(false);
        if (down) ((PullToRefreshBase.OnRefreshListener2) screen).onPullDownToRefresh(ptr);
        else ((PullToRefreshBase.OnRefreshListener2) screen).onPullUpToRefresh(ptr);
        settled();
        return ptr.isRefreshing();
    }

    /** The stand-in's data file as it keeps it (a test that changes it puts it back). */
    private JsonObject data() throws Exception {
        return field(server, "data");
    }

    /** Logs in through 我的账户's own form (a user who passed the real-name check) and returns the tab screen. */
    private TabHostActivity login(String name) {
        server.createUser(name, PWD, "13800000001").isrealname = "1";
        TabHostActivity tabs = launch().get();
        tabs.setCurrentTab(3);
        ShadowLooper.idleMainLooper();
        View mine = tabs.getSupportFragmentManager().findFragmentByTag("我的账户").getView();
        ((EditText) mine.findViewById(R.id.et_username)).setText(name);
        ((EditText) mine.findViewById(R.id.et_pass)).setText(PWD);
        mine.findViewById(R.id.btnLogin).performClick();
        // the balance request that the login chains ends too, so no request is still in flight when the test goes on
        waitUntil(() -> mine.findViewById(R.id.account_layout).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        return tabs;
    }

    /** Opens a page from a row of the 更多 tab; the points mall first fetches the user's points. */
    private static <T extends Activity> T fromMore(TabHostActivity tabs, int row, Class<T> screen) {
        tabs.setCurrentTab(4);
        ShadowLooper.idleMainLooper();
        while (shadowOf(tabs).getNextStartedActivity() != null) {
            // screens the login opened before
        }
        tabs.getSupportFragmentManager().findFragmentByTag("更多").getView().findViewById(row).performClick();
        waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        return next(tabs, screen);
    }

    private static Activity_moneyFlow openFlow(TabHostActivity tabs) {
        tabs.getSupportFragmentManager().findFragmentByTag("我的账户").getView().findViewById(R.id.tv_fragment_mine_money_flow).performClick();
        return next(tabs, Activity_moneyFlow.class);
    }

    /** Rows of the list, without the pull-to-refresh header and footer. */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String texts(View row, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        return b.toString();
    }

    private static void pick(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static String day(int plus) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    /** The investment the invest screens send (the screens themselves are tested elsewhere). */
    private static void invest(String loan, String amount, String red) throws Exception {
        post("submitInvest", json("sessionId", session(), "loanid", loan, "investamount", amount, "paypassword", PWD, "redmoneyid", red));
    }

    private static String redId(String name) throws Exception {
        for (JsonElement e : post("getRedMoneyList", json("sessionId", session(), "redtype", "20")).getAsJsonArray("redMoneyList"))
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject().get("id").getAsString();
        throw new AssertionError("no red money " + name);
    }

    /** A top-up on the billing page, paid. */
    private void topUp(String amount) throws Exception {
        get(llzf_ServiceUrl.TOPUP + "sessionId=" + session() + "&amount=" + amount);
        server.markPaid(server.pendingPayments().get(0));
    }

    /** Moves the user's oldest money record the given days into the past (the stand-in stamps records with the present). */
    private void ageOldestRecord(int days) throws Exception {
        Object rec = this.<List<?>>field(server, "records").get(0);
        Field at = rec.getClass().getDeclaredField("at");
        at.setAccessible(true);
        at.setLong(rec, at.getLong(rec) - days * 86400000L);
    }
}
