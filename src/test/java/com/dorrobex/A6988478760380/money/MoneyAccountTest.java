package com.dorrobex.A6988478760380.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrobex.A6988478760380.AppTestBase;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_gztCheck;
import com.dorrobex.A6988478760380.ui.Activity_loanPhaseRepay;
import com.dorrobex.A6988478760380.ui.Activity_mailAndPhoneCertify;
import com.dorrobex.A6988478760380.ui.Activity_moneyFlow;
import com.dorrobex.A6988478760380.ui.Activity_setting;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.ui.TopUpActivity;
import com.dorrobex.A6988478760380.ui.TopUpTiXian_WebActivity;
import com.dorrobex.A6988478760380.ui.TopupAndTiXianActivity;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;
import com.jalrevio.llzf_Activity_addBandCard;
import com.jalrevio.llzf_Activity_tixian;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

public class MoneyAccountTest extends AppTestBase {

    /**
     * Serves as both the login password and the trade password typed on the withdraw screen, since
     * `ready` creates every user with it.
     */
    private static final String PWD = "abc123";
    /**
     * Card number given to users by `withCard` and typed when binding; in `bankCardChecks` the
     * same number with only its last digit changed is refused as invalid.
     */
    private static final String CARD = "6222021001123456789";
    /**
     * Kept so `open` can pause the tab host and `back` or a test can resume it, which makes the
     * account tab reload from the server.
     */
    private ActivityController<TabHostActivity> host;
    private TabHostActivity tabs;
    /**
     * Intent of the screen last opened by `open`; `back` uses it so the tab host takes the result
     * as the answer to that request.
     */
    private Intent opened;

    @Test
    public void accountViewShowsTheAccountAndPullingRefreshesIt() throws Exception {
        StandInServer.User u = ready("zhaoyun", "13800000001");
        // Balance 1234.5 is shown with two decimals as 1234.50; the total 1534.50 is balance plus
        // the 300 frozen, every other amount being zero.
        u.balance = new BigDecimal("1234.5");
        u.frozen = new BigDecimal("300");
        login("zhaoyun");
        assertEquals("zhaoyun", text(tabs, R.id.tv_username_invester));
        assertEquals("1234.50", text(tabs, R.id.tv_fragment_mine_account_money));
        assertEquals("1534.50", text(tabs, R.id.tv_fragment_mine_account_totalmoney));
        // Nine cells in `grid`'s "label value|" form; only the frozen cell is non-zero.
        assertEquals("待收本金 0.00元|待收收益 0.00元|待收总额 0.00元|红包待收收益 0.00元|累计净收益 0.00元|冻结资金 300.00元|"
                + "申请借款总额 0.00元|实到借款资金 0.00元|待还资金 0.00元|", grid());
        // Changed on the server only, so the new value shows only after the pull refresh; the
        // total becomes 1234.50 + 500 = 1734.50.
        u.frozen = new BigDecimal("500");
        pull();
        waitUntil(() -> grid().contains("冻结资金 500.00元"));
        assertEquals("1734.50", text(tabs, R.id.tv_fragment_mine_account_totalmoney));
    }

    @Test
    public void withoutBorrowTheFourCellsShowTheirOwnValues() throws Exception {
        StandInServer.User u = ready("machao", "13800000002");
        u.frozen = new BigDecimal("300");
        // With borrowing hidden the grid keeps four cells and drops the borrow-related ones along
        // with several others.
        setting("isShowBorrow", "0");
        login("machao");
        assertEquals("待收本金 0.00元|待收收益 0.00元|冻结资金 300.00元|待还资金 0.00元|", grid());
    }

    @Test
    public void theCertifyOverlayLeadsToWhatIsMissing() {
        // Created with no phone and without `ready`, so the overlay asks for the phone first and
        // then for identity.
        StandInServer.User u = server.createUser("guanyu", PWD, null);
        login("guanyu");
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.rlUnCertifyDialogContainer).getVisibility());
        assertEquals("您还没有手机认证，请先认证您的信息", text(tabs, R.id.dialogMessage));
        click(tabs, R.id.dialogBtn);
        Intent phone = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Activity_mailAndPhoneCertify.class.getName(), phone.getComponent().getClassName());
        // Flag 0 selects phone certification on that screen.
        assertEquals(0, phone.getIntExtra("certifyFlag", -1));
        u.phonenumber = "13800000003"; // what the phone binding does on the server
        // An OK result makes the tab check again; now that the phone is set, it moves on to the
        // identity step.
        shadowOf(tabs).receiveResult(phone, Activity.RESULT_OK, null);
        waitUntil(() -> text(tabs, R.id.dialogMessage).equals("您还没有身份认证，请先认证您的信息"));
        click(tabs, R.id.dialogBtn);
        Intent toCheck = shadowOf(tabs).getNextStartedActivity();
        Activity_gztCheck check = open(Activity_gztCheck.class, toCheck);
        type(check, R.id.etIdCardNo, "110101199003074477");
        type(check, R.id.etRealName, "张三");
        click(check, R.id.btnSubmit);
        waitUntil(check::isFinishing);
        // The ID check screen's own result code is passed back, so the overlay hides only if that
        // screen reported success.
        shadowOf(tabs).receiveResult(toCheck, shadowOf(check).getResultCode(), null);
        waitUntil(() -> tabs.findViewById(R.id.rlUnCertifyDialogContainer).getVisibility() == View.INVISIBLE);
        // the card screen then shows the checked name and ID number
        llzf_Activity_addBandCard bind = open(R.id.btn_withdrawMoney, llzf_Activity_addBandCard.class);
        // The binding screen fills in the name and ID number the ID check just submitted.
        assertEquals("张三 110101199003074477", text(bind, R.id.name) + " " + text(bind, R.id.idCard));
    }

    @Test
    public void topUpThroughThePaymentPage() throws Exception {
        // With a card already on file, top-up goes straight to the payment page instead of
        // offering binding.
        withCard(ready("zhangfei", "13800000004"));
        login("zhangfei");
        TopupAndTiXianActivity topup = open(R.id.btn_saveMoney, TopupAndTiXianActivity.class);
        assertEquals("充值", text(topup, R.id.bt_tixian));
        type(topup, R.id.et_money, "500");
        click(topup, R.id.bt_tixian);
        // Peeked, not taken, so `next` can still open it; it is kept to route the page's result
        // back to the top-up screen.
        Intent toPage = shadowOf(topup).peekNextStartedActivity();
        TopUpTiXian_WebActivity page = next(topup, TopUpTiXian_WebActivity.class);
        String link = pay(page, false); // the user comes back without paying
        // Status 0 in the page's p2p link marks a payment that did not go through.
        assertTrue(link, link.startsWith("p2p:done?status=0&"));
        follow(page, link);
        shadowOf(topup).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("失败，请重试", ShadowToast.getTextOfLatestToast());
        // The failed attempt leaves the server balance at exactly zero.
        assertEquals(0, server.user("zhangfei").balance.signum());

        click(topup, R.id.bt_tixian);
        toPage = shadowOf(topup).peekNextStartedActivity();
        page = next(topup, TopUpTiXian_WebActivity.class);
        assertTrue(webView(page).getSettings().getJavaScriptEnabled());
        // The billing service marks the order paid first, so the link the page returns reports
        // success and the page finishes.
        follow(page, pay(page, true));
        assertTrue(page.isFinishing());
        shadowOf(topup).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // After a successful payment the top-up screen closes itself; `back` then hands its result
        // to the tab host.
        assertTrue(topup.isFinishing());
        back(topup);
        // compareTo is used instead of equals so 500 and 500.00 count as equal despite their
        // different scales.
        assertEquals(0, new BigDecimal("500").compareTo(server.user("zhangfei").balance));
        waitUntil(() -> text(tabs, R.id.tv_fragment_mine_account_money).equals("500.00"));
    }

    @Test
    public void topUpAmountChecks() {
        withCard(ready("huangzhong", "13800000005"));
        login("huangzhong");
        TopupAndTiXianActivity topup = open(R.id.btn_saveMoney, TopupAndTiXianActivity.class);
        // Each pair is an amount and its toast: empty, zero, three decimals, below the 2 minimum,
        // and one cent over 1,000,000.
        String[][] refused = {{"", "请输入金额"}, {"0", "金额必须大于0"}, {"2.345", "小数不能大于两位"}, {"1.99", "充值金额不能小于2元"},
                {"1000000.01", "单笔最大充值金额为100万"}};
        for (String[] r : refused) {
            type(topup, R.id.et_money, r[0]);
            click(topup, R.id.bt_tixian);
            assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
            // A refused amount starts no screen.
            assertEquals(null, shadowOf(topup).getNextStartedActivity());
        }
        // Only the in-app user object loses its card; the server record is left unchanged.
        ZKBCApplication.getInstance().getP2pUser().setCardno(""); // no card: binding is offered first
        type(topup, R.id.et_money, "100");
        click(topup, R.id.bt_tixian);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您未绑定银行卡,现在绑定", shadowOf(dialog).getMessage().toString());
        // Accepting the dialog opens the binding screen and closes top-up.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        next(topup, llzf_Activity_addBandCard.class);
        assertTrue(topup.isFinishing());
    }

    @Test
    public void withdrawWithTheCodeAndTradePassword() {
        StandInServer.User u = ready("liubei", "13800000006");
        withCard(u);
        u.balance = new BigDecimal("1000");
        login("liubei");
        llzf_Activity_tixian tixian = open(R.id.btn_withdrawMoney, llzf_Activity_tixian.class);
        // The withdraw screen fetches the balance itself, so the test waits for it to show.
        waitUntil(() -> text(tixian, R.id.tv_balamount).equals("1000.00"));
        type(tixian, R.id.et_money, "300");
        click(tixian, R.id.btn_vfcode);
        // The server keeps the last code sent to each phone; the test reads it there and types it
        // in.
        waitUntil(() -> server.lastCode("13800000006") != null);
        type(tixian, R.id.et_vfcode, server.lastCode("13800000006"));
        type(tixian, R.id.et_businessPwd, PWD);
        click(tixian, R.id.bt_tixian);
        waitUntil(tixian::isFinishing);
        assertEquals("成功申请提现300元，一个工作日内资金会到账", ShadowToast.getTextOfLatestToast());
        // 1000 − 300 leaves 700 on the server.
        assertEquals(0, new BigDecimal("700").compareTo(server.user("liubei").balance));
        host.resume();
        waitUntil(() -> text(tabs, R.id.tv_fragment_mine_account_money).equals("700.00"));
        Activity flow = open(R.id.tv_fragment_mine_money_flow, Activity_moneyFlow.class);
        ListView list = list(flow, R.id.lv_money_flow);
        // Waits until the flow list has more than two rows; the newest row, the withdrawal, comes
        // first.
        waitUntil(() -> list.getAdapter().getCount() > 2);
        View row = rows(list).getView(0, null, list);
        assertEquals("提现", text(row, R.id.tvTitle));
        assertEquals("300.00", text(row, R.id.tvAmount));
    }

    @Test
    public void withdrawChecks() {
        StandInServer.User u = ready("sunquan", "13800000007");
        withCard(u);
        u.balance = new BigDecimal("1000");
        login("sunquan");
        llzf_Activity_tixian tixian = open(R.id.btn_withdrawMoney, llzf_Activity_tixian.class);
        // Amount rules are checked before any code is asked for; "." counts as below the 100
        // minimum.
        String[][] code = {{"", "请输入金额"}, {"100.001", "小数不能大于两位"}, {".", "提现金额不能小于100"}, {"99.99", "提现金额不能小于100"}};
        for (String[] r : code) {
            type(tixian, R.id.et_money, r[0]);
            click(tixian, R.id.btn_vfcode);
            assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
        }
        // No refused request reached the server, so no code was sent.
        assertEquals(null, server.lastCode("13800000007"));
        // Money, trade password, code, expected toast; the order shows the amount is checked
        // first, then the password, then the code. The last row passes every local check and is
        // refused by the server.
        String[][] submit = {{"", "", "", "请输入提现金额"}, {"200", "", "123456", "请输入交易密码"}, {".", PWD, "123456", "请输入提现金额"},
                {"200", PWD, "", "请输入验证码"}, {"100.001", PWD, "123456", "小数不能大于两位"}, {"99.99", PWD, "123456", "提现金额不能小于100"},
                {"200", PWD, "123456", "验证码错误"}};
        for (String[] r : submit) {
            type(tixian, R.id.et_money, r[0]);
            type(tixian, R.id.et_businessPwd, r[1]);
            type(tixian, R.id.et_vfcode, r[2]);
            click(tixian, R.id.bt_tixian);
            // Waits because the last row's answer comes from the server, not from a local check.
            waitUntil(() -> r[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the refused submits moved any money.
        assertEquals(0, new BigDecimal("1000").compareTo(server.user("sunquan").balance));
        ZKBCApplication.getInstance().getP2pUser().setCardno("");
        // With the card cleared, submitting is refused before any other check is shown.
        click(tixian, R.id.bt_tixian);
        assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());
    }

    /** A refused repay plan is told; a failed code request gives the button back; a top-up whose screen could not fetch the balance adds to the one the user had. */
    @Test
    public void failedRequestsLeaveTheCodeButtonAndTheTopUpWorking() throws Exception {
        StandInServer.User u = ready("lusu", "13800000010");
        withCard(u);
        u.balance = new BigDecimal("1000");
        login("lusu");
        llzf_Activity_tixian tixian = open(R.id.btn_withdrawMoney, llzf_Activity_tixian.class);
        // Loan 99 does not exist on the server, so the repay screen gets no plan.
        open(Activity_loanPhaseRepay.class, new Intent(tixian, Activity_loanPhaseRepay.class).putExtra("loanId", "99"));
        settled();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast()); // a loan the server does not know
        // Later requests go to a local port where the app's server is not running, so they fail.
        setting("urlHost", "http://127.0.0.1:1/app/");
        type(tixian, R.id.et_money, "300");
        click(tixian, R.id.btn_vfcode);
        settled();
        // After the failed code request the button can be clicked again.
        assertTrue(tixian.findViewById(R.id.btn_vfcode).isClickable());
        TopUpActivity topup = open(TopUpActivity.class, new Intent(tixian, TopUpActivity.class));
        settled();
        type(topup, R.id.et_money, "100");
        click(topup, R.id.bt_topup);
        // Status "1" reports a paid top-up; the screen adds 100 to the 1000 the user already had,
        // giving "1100.0".
        shadowOf(topup).receiveResult(shadowOf(topup).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("status", "1"));
        assertEquals("1100.0", ZKBCApplication.getInstance().getP2pUser().getBalamount());
    }

    @Test
    public void bindABankCardSharingItsCode() {
        // No `withCard` here, so the withdraw button leads to the binding screen with a prompt.
        ready("zhugeliang", "13800000008");
        login("zhugeliang");
        llzf_Activity_addBandCard bind = open(R.id.btn_withdrawMoney, llzf_Activity_addBandCard.class);
        assertEquals("您还未绑定银行卡，请您先绑定银行卡", ShadowToast.getTextOfLatestToast());
        // The name and ID number come from the real-name data `ready` set on the server.
        assertEquals("赵云 11010519491231002X", text(bind, R.id.name) + " " + text(bind, R.id.idCard));
        bank(bind, "上海银行");
        type(bind, R.id.et_open_bank_card, "上海分行");
        type(bind, R.id.bankCardNo, CARD);
        click(bind, R.id.btnNext);
        waitUntil(() -> CARD.equals(server.user("zhugeliang").cardno));
        StandInServer.User u = server.user("zhugeliang");
        // The server stores the bank code together with the chosen bank and the typed branch.
        assertEquals("0313 上海银行 上海分行", u.bankcode + " " + u.bankname + " " + u.accountbankname);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "绑卡成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 充值
        ShadowLooper.idleMainLooper();
        assertEquals(TopupAndTiXianActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bind.isFinishing());
        // The binding screen reports OK before it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        u.balance = new BigDecimal("100"); // money that came in meanwhile shows once 我的账户 refreshes from the server
        back(bind);
        // The total becomes 100.00 because nothing is frozen.
        waitUntil(() -> text(tabs, R.id.tv_fragment_mine_account_totalmoney).equals("100.00"));
        Activity_setting setting = open(R.id.tvSetAccount, Activity_setting.class);
        waitUntil(() -> text(setting, R.id.tvBankCardName).equals("上海银行"));
        // The settings screen shows the card number masked in the same way
        // `StringUtil.blurBankCardNo` masks it.
        assertEquals(StringUtil.blurBankCardNo(CARD), text(setting, R.id.tvBankCardNo));
        host.resume();
        // Now that a card is bound, the same button opens the withdraw screen instead of binding.
        open(R.id.btn_withdrawMoney, llzf_Activity_tixian.class);
    }

    @Test
    public void bankCardChecks() {
        ready("zhouyu", "13800000009");
        login("zhouyu");
        llzf_Activity_addBandCard bind = open(R.id.btn_withdrawMoney, llzf_Activity_addBandCard.class);
        // Card, branch, expected toast: empty card, a bad last digit, a 15-digit number, no
        // branch, then no bank chosen, since the spinner is never set.
        String[][] refused = {{"", "上海分行", "银行卡号不能为空"}, {"6222021001123456788", "上海分行", "请输入合法有效的银行卡号"},
                {"622202100112345", "上海分行", "请输入合法有效的银行卡号"}, {CARD, "", "请输入开户支行"}, {CARD, "上海分行", "请选择开户银行"}};
        for (String[] r : refused) {
            type(bind, R.id.bankCardNo, r[0]);
            type(bind, R.id.et_open_bank_card, r[1]);
            click(bind, R.id.btnNext);
            assertEquals(r[0], r[2], ShadowToast.getTextOfLatestToast());
        }
        // After all the refusals the server still holds an empty card number.
        assertEquals("", server.user("zhouyu").cardno);
    }

    /** Chooses the bank in the screen's list by its name. */
    private static void bank(Activity bind, String name) {
        Spinner banks = (Spinner) bind.findViewById(R.id.sp2);
        // There is no break, so if several items match, the last one is chosen.
        for (int i = 0; i < banks.getCount(); i++) {
            if (name.equals(banks.getItemAtPosition(i))) {
                banks.setSelection(i);
            }
        }
        // Lets the spinner's selection reach its listener before the check; the assertion fails if
        // the name is not in the list.
        ShadowLooper.idleMainLooper();
        assertEquals(name, banks.getSelectedItem());
    }

    /** The user's name and password on the server, with the phone and the real-name check given. */
    private StandInServer.User ready(String name, String phone) {
        StandInServer.User u = server.createUser(name, PWD, phone);
        // Marks the real-name check as passed, so the identity step of the overlay is skipped.
        u.isrealname = "1";
        u.realname = "赵云";
        u.idcardnumber = "11010519491231002X";
        return u;
    }

    /** Starts the app, opens 我的账户 and logs in with its own form. */
    private void login(String name) {
        // Each login launches a fresh tab host and replaces the one in `host`.
        host = launch();
        tabs = host.get();
        host(tabs).setCurrentTabByTag("我的账户");
        // The login form only exists once the tab's page has loaded.
        waitUntil(() -> tabs.findViewById(R.id.btnLogin) != null);
        type(tabs, R.id.et_username, name);
        type(tabs, R.id.et_pass, PWD);
        click(tabs, R.id.btnLogin);
        // Login counts as done once the account layout is visible and the balance has been filled
        // in.
        waitUntil(() -> tabs.findViewById(R.id.account_layout).getVisibility() == View.VISIBLE
                && text(tabs, R.id.tv_fragment_mine_account_money).length() > 0);
        while (shadowOf(tabs).getNextStartedActivity() != null) ; // the gesture set-up, not tested here
    }

    private static void withCard(StandInServer.User u) {
        // Every field a bound card needs; the bank code and name must be set together.
        u.cardno = CARD;
        u.bankcode = "0102";
        u.bankname = "中国工商银行";
        u.accountbankname = "北京分行";
    }

    /** Clicks a view of 我的账户 that opens the given screen, and opens it while the tab host waits behind. */
    private <T extends Activity> T open(int id, Class<T> screen) {
        // The host is paused the way a real switch of screens would pause it, so resuming it later
        // reloads the tab.
        click(tabs, id);
        host.pause();
        // Peeked so `next` still gets the intent, and stored for `back`.
        opened = shadowOf(tabs).peekNextStartedActivity();
        return next(tabs, screen);
    }

    /** The tab host gets the screen's result (if it was started for one) and comes back to the front. */
    private void back(Activity screen) {
        // Sends whatever the screen set; `back` does not check whether the screen was started for
        // a result.
        shadowOf(tabs).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        host.resume();
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.wv_topup_tixian);
    }

    /** The page's link is followed: the screen's WebViewClient decides. */
    private static void follow(Activity page, String link) {
        // Calls the client directly, so the WebView does not load anything; the screen's own
        // handling of the link decides what happens.
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), link);
    }

    /** Fetches the payment page the screen loaded (after the billing service marked its order paid, if asked) and returns its p2p: link. */
    private String pay(Activity page, boolean paid) throws Exception {
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        String html = get(url);
        if (paid) {
            // Exactly one payment order must be waiting, created by this page; that order is the
            // one marked paid.
            assertEquals(1, server.pendingPayments().size());
            server.markPaid(server.pendingPayments().get(0));
            // Fetched again so the page reflects the paid order.
            html = get(url);
        }
        // Takes the first double-quoted string that begins with "p2p:".
        Matcher m = Pattern.compile("\"(p2p:[^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /** Pulls the account page down with the finger, past its header, and lets go. */
    private void pull() {
        View ptr = tabs.findViewById(R.id.ptr_refresh_invester);
        long t = SystemClock.uptimeMillis();
        // Starts at y=10 with all events sharing down time `t`.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Thirty moves, 20 pixels apart, each stamped `t + y`, drag the finger down to y=600.
        for (int y = 20; y <= 600; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Released at y=600, 700 ms after the press, so the refresh triggers.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Each grid cell as the adapter draws it: label, value. */
    private String grid() {
        GridView grid = (GridView) tabs.findViewById(R.id.gv_fragment_mine);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each cell fresh; label and value are read
            // from its two bottom texts.
            View cell = grid.getAdapter().getView(i, null, grid);
            out.append(((TextView) cell.findViewById(R.id.tv_bottomLeft)).getText()).append(' ')
                    .append(((TextView) cell.findViewById(R.id.tv_bottomRight)).getText()).append('|');
        }
        return out.toString();
    }
}
