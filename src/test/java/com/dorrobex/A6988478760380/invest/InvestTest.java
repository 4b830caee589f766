/*
 * Exercises the loan, debt-transfer and investing screens by starting real activities from
 * TabHostActivity, clicking views, typing amounts and waiting until server data fills them.
 * Accounts and loans are prepared on `server` directly. readyUser creates a user with real-name
 * flag, card and balance, and session, invest, borrow and buyDebt post the same JSON messages the
 * app sends. UI steps use helpers from AppTestBase plus local ones. settle waits out the loading
 * dialog before a list is read, and count, cell and titles read rows through the list's adapter.
 */
package com.dorrobex.A6988478760380.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrobex.A6988478760380.AppTestBase;
import com.dorrobex.A6988478760380.ui.Activity_comLoanDetail;
import com.dorrobex.A6988478760380.ui.Activity_companyProductDetial;
import com.dorrobex.A6988478760380.ui.Activity_companyProductDetial2;
import com.dorrobex.A6988478760380.ui.Activity_debtTransfer;
import com.dorrobex.A6988478760380.ui.Activity_disperseRecord;
import com.dorrobex.A6988478760380.ui.Activity_investRecord;
import com.dorrobex.A6988478760380.ui.Activity_loanDetail;
import com.dorrobex.A6988478760380.ui.Activity_login;
import com.dorrobex.A6988478760380.ui.Activity_personalProductDetial;
import com.dorrobex.A6988478760380.ui.Activity_showLoanPic;
import com.dorrobex.A6988478760380.ui.InvestRightNowActivity;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.ui.TopupAndTiXianActivity;
import com.dorrobex.A6988478760380.ui.TransferRightNowActivity;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_record;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_home;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_invest;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.huifupay.huifu_ServiceUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Loans, debts and investing through the app's own screens, against the stand-in server. */
public class InvestTest extends AppTestBase {

    /**
     * Matches a countdown such as "71小时5分9秒后截止"; substring(3) drops the leading "\\d+" so that a
     * test can prefix a fixed hour count.
     */
    private static final String COUNTDOWN = "\\d+小时\\d+分\\d+秒后截止";

    @Test
    public void homeTabShowsNewestLoanAndDebtAndOpensThem() {
        TabHostActivity tabs = home();
        // Term and unit are joined without a space, so "6" and "个月" read as "6个月".
        assertEquals("个人消费借款 12 6个月 20000", text(tabs, R.id.tv_loan_title) + " " + text(tabs, R.id.tv_interest) + " "
                + text(tabs, R.id.tv_term) + text(tabs, R.id.investTimeUnit) + " " + text(tabs, R.id.tv_amount));
        assertEquals(45, ((ProgressBar) tabs.findViewById(R.id.horizontal_pb)).getProgress());
        // A countdown starting with 71 hours shows that the end time sent by the server was
        // parsed.
        waitUntil(() -> text(tabs, R.id.fragment_home_time).matches("71" + COUNTDOWN.substring(3)));
        assertEquals("房屋装修借款 11 12 9900.00", text(tabs, R.id.tv_title_bond) + " " + text(tabs, R.id.tv_interest_bond) + " "
                + text(tabs, R.id.tv_term_bond) + " " + text(tabs, R.id.tv_amount_bond));
        ViewPager banner = (ViewPager) tabs.findViewById(R.id.vp_advert);
        int page = banner.getCurrentItem();
        // Three seconds of main-looper time must move the banner exactly one page.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(page + 1, banner.getCurrentItem());

        click(tabs, R.id.ll_invest_container);
        Activity_companyProductDetial2 loan = next(tabs, Activity_companyProductDetial2.class);
        assertEquals("个人消费借款 45% 11000.00元", text(loan, R.id.tvTitle) + " " + text(loan, R.id.tvProgress) + " "
                + text(loan, R.id.tvCanInvestMoney));
        click(tabs, R.id.ll_transfer_container);
        assertEquals("转让价格:9900.00元", text(next(tabs, Activity_personalProductDetial.class), R.id.tvSoldPrice));
    }

    @Test
    public void investTabListsLoansAndDebtsInEachSortAndOpensARow() {
        TabHostActivity tabs = home();
        ListView lv = tab(tabs, "投资");
        // Every sort button reorders the same four loans, so each expected string pins down one
        // ordering.
        waitUntil(() -> titles(lv).equals("企业经营周转借款 新手专享标 个人消费借款 房屋装修借款"));
        click(tabs, R.id.rb_investMoneyAmount);
        waitUntil(() -> titles(lv).equals("新手专享标 个人消费借款 房屋装修借款 企业经营周转借款"));
        click(tabs, R.id.rb_investTime);
        waitUntil(() -> titles(lv).equals("新手专享标 个人消费借款 企业经营周转借款 房屋装修借款"));
        click(tabs, R.id.rb_investInterestRate);
        waitUntil(() -> titles(lv).equals("企业经营周转借款 个人消费借款 房屋装修借款 新手专享标"));
        // With the interest-rate order, position 2 opens the second title, 个人消费借款; positions here
        // are one higher than the row index, and the later clicks follow the same offset.
        lv.performItemClick(null, 2, 0);
        assertEquals("个人消费借款", text(next(tabs, Activity_companyProductDetial2.class), R.id.tvTitle));

        // rb_top2 switches the list to debts, where there are two rows and the progress sort is
        // hidden.
        click(tabs, R.id.rb_top2);
        waitUntil(() -> count(lv) == 2);
        assertEquals(View.GONE, tabs.findViewById(R.id.rb_investProgress).getVisibility());
        click(tabs, R.id.rb_investMoneyAmount);
        // Sorted by amount, the debt for 9900.00 comes first, so position 2 opens the one priced
        // 20000.00.
        waitUntil(() -> cell(lv, 0, R.id.tv_amount).equals("9900.00") && cell(lv, 1, R.id.tv_amount).equals("20000.00"));
        lv.performItemClick(null, 2, 0);
        assertEquals("转让价格:20000.00元", text(next(tabs, Activity_personalProductDetial.class), R.id.tvSoldPrice));
    }

    @Test
    public void loanDetailShowsEveryFieldBorrowerPicturesAndInvestors() {
        TabHostActivity tabs = home();
        ListView lv = tab(tabs, "投资");
        click(tabs, R.id.rb_investInterestRate);
        waitUntil(() -> titles(lv).startsWith("企业经营周转借款 个人消费借款"));
        // Position 1 is the first row in interest-rate order, the company loan at 13.50%.
        lv.performItemClick(null, 1, 0);
        Activity_companyProductDetial2 company = next(tabs, Activity_companyProductDetial2.class);
        assertEquals("13.50 100000.00元 100000.00元 12个月 等额本息 经营周转 0% 投标中", text(company, R.id.tvInstrest) + " "
                + text(company, R.id.tvTotalMoney) + " " + text(company, R.id.tvCanInvestMoney) + " " + text(company, R.id.tvTerm)
                + " " + text(company, R.id.tvPayType) + " " + text(company, R.id.tvEndTime) + " " + text(company, R.id.tvProgress)
                + " " + text(company, R.id.tv_invest_status));
        assertEquals("起投1000元,递增1000元,最高50000元", ((TextView) company.findViewById(R.id.etInvestAmount)).getHint().toString());
        waitUntil(() -> text(company, R.id.tvRemainTime).matches("119" + COUNTDOWN.substring(3)));
        click(company, R.id.tv_loan_detail);
        Activity_comLoanDetail comDetail = next(company, Activity_comLoanDetail.class);
        waitUntil(() -> text(comDetail, R.id.tvAmount).equals("借款金额:100000.00元"));
        click(comDetail, R.id.tv_loan_pic);
        Activity_showLoanPic pics = next(comDetail, Activity_showLoanPic.class);
        GridView grid = (GridView) pics.findViewById(R.id.gvPicShow);
        // Waits for both pictures, then idles so that the grid lays out its children and
        // getChildAt(0) has a view to pass.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the large picture, with its 返回 button
        Button back = dialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("返回 true", back.getText() + " " + back.isShown());

        // `lv` still holds the interest-rate order on the tab screen, so position 2 is the
        // personal loan.
        lv.performItemClick(null, 2, 0);
        Activity_companyProductDetial2 personal = next(tabs, Activity_companyProductDetial2.class);
        click(personal, R.id.tv_loan_detail);
        Activity_loanDetail borrower = next(personal, Activity_loanDetail.class);
        waitUntil(() -> text(borrower, R.id.tv_income).equals("12000元"));
        assertEquals("男 35 本科", text(borrower, R.id.tv_sex) + " " + text(borrower, R.id.tv_age) + " " + text(borrower, R.id.tv_edu));
        click(personal, R.id.tv_invest_history);
        Activity_investRecord investors = next(personal, Activity_investRecord.class);
        ListView records = list(investors, R.id.lv_invest_record);
        waitUntil(() -> count(records) == 2);
        assertEquals("li*** 4000.00", cell(records, 0, R.id.tvInvestor) + " " + cell(records, 0, R.id.tvAmount));

        // Opened straight by loanId 4: a loan that is being repaid shows 100% and no invest
        // button.
        Activity_companyProductDetial2 byId = open(Activity_companyProductDetial2.class, new Intent(tabs,
                Activity_companyProductDetial2.class).putExtra("loanId", "4").putExtra("showBorrowPersonInfo", false));
        waitUntil(() -> text(byId, R.id.tvTitle).equals("房屋装修借款"));
        assertEquals("还款中 100%", text(byId, R.id.tv_invest_status) + " " + text(byId, R.id.tvProgress));
        assertEquals(View.GONE, byId.findViewById(R.id.btn_investnow).getVisibility());
    }

    @Test
    public void investingFromTheHomeCardMovesMoneyRaisesProgressAndListsTheInvestment() {
        StandInServer.User u = readyUser("investor1", "12000.00");
        TabHostActivity tabs = home();
        login("investor1", "secret123");
        click(tabs, R.id.ll_invest_container);
        Activity_companyProductDetial2 loan = next(tabs, Activity_companyProductDetial2.class);
        waitUntil(() -> text(loan, R.id.tv_remain).equals("12,000.00"));
        EditText amount = (EditText) loan.findViewById(R.id.etInvestAmount);
        // Typed as key events rather than set with setText, so the field's input handling sees
        // each character, including the refused point.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("1000.".toCharArray())) {
            amount.dispatchKeyEvent(key);
        }
        assertEquals("1000", amount.getText().toString()); // whole yuan: the point is refused as it is typed
        click(loan, R.id.btn_investnow);
        // The confirm screen is only started after the checks pass, which may wait on a request,
        // hence the wait for the intent.
        waitUntil(() -> shadowOf(loan).peekNextStartedActivity() != null);
        InvestRightNowActivity confirm = confirm(loan);
        ((Spinner) confirm.findViewById(R.id.sp2)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("1000元，20.00元投资成功后返还.", text(confirm, R.id.tv_realMoney));
        type(confirm, R.id.et_jyPwd, "secret123");
        click(confirm, R.id.btn_ok);
        waitUntil(confirm::isFinishing);
        // 12000.00 minus the 1000 invested plus the 20.00 returned gives 11020.00.
        assertEquals(new BigDecimal("11020.00"), u.balance);
        // Result code 1200 is the one the loan screen answers by finishing itself.
        shadowOf(loan).receiveResult(shadowOf(loan).getNextStartedActivityForResult().intent, 1200, new Intent());
        assertTrue(loan.isFinishing());

        ((Fragment_home) tabs.getSupportFragmentManager().findFragmentByTag("首页"))
                .onRefresh((PullToRefreshScrollView) tabs.findViewById(R.id.ptr_refresh));
        // The loan had 9000 of 20000 invested (45%); adding 1000 makes 10000, so the bar must
        // reach 50.
        waitUntil(() -> ((ProgressBar) tabs.findViewById(R.id.horizontal_pb)).getProgress() == 50);
        settle();
        Activity_disperseRecord mine = investRecords(tabs);
        ListView lv = list(mine, R.id.lv_disperserecord_detail);
        waitUntil(() -> count(lv) == 1);
        assertEquals("个人消费借款 1000.00元", cell(lv, 0, R.id.tvTitle) + " " + cell(lv, 0, R.id.tvAmount));
    }

    @Test
    public void investRefusalsThatTheCodeShows() {
        StandInServer.User u = readyUser("investor2", "5000.00");
        TabHostActivity tabs = home();
        click(tabs, R.id.ll_invest_container);
        Activity_companyProductDetial2 loan = next(tabs, Activity_companyProductDetial2.class);
        type(loan, R.id.etInvestAmount, "1000");
        click(loan, R.id.btn_investnow);
        // Investing without a session toasts and starts the login screen, whose intent is then
        // used to log in.
        assertEquals("您尚未登录，请登录", ShadowToast.getTextOfLatestToast());
        Intent toLogin = shadowOf(loan).getNextStartedActivity();
        assertEquals(Activity_login.class.getName(), toLogin.getComponent().getClassName());
        login(toLogin, "investor2", "secret123");

        // Each amount fails one rule in turn: 50 below the minimum, 150 off the step, 20000 over
        // the limit, and 6000 over the user's 5000.00 balance.
        String[][] cases = {{"50", "投资金额不能小于起投金额"}, {"150", "投资金额不符合递增规则"}, {"20000", "您输入的金额超过投资限额"},
                {"6000", "可用余额不足，请充值"}};
        for (String[] c : cases) {
            type(loan, R.id.etInvestAmount, c[0]);
            click(loan, R.id.btn_investnow);
            // A wait rather than an assert, since the balance check answers only once a request
            // returns.
            waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The insufficient-balance case also starts the top-up screen.
        assertEquals(TopupAndTiXianActivity.class.getName(), shadowOf(loan).getNextStartedActivity().getComponent().getClassName());

        type(loan, R.id.etInvestAmount, "1000");
        click(loan, R.id.btn_investnow);
        waitUntil(() -> shadowOf(loan).peekNextStartedActivity() != null);
        InvestRightNowActivity confirm = confirm(loan);
        type(confirm, R.id.et_jyPwd, "wrong-pwd");
        click(confirm, R.id.btn_ok);
        waitUntil(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong trade password must leave the balance untouched.
        assertEquals(new BigDecimal("5000.00"), u.balance);

        // The user borrows 3000, the smallest amount, so the loan sorts first by amount, and
        // investing in it is refused.
        borrow(session("investor2"), "我的周转借款", "3000");
        ListView lv = tab(tabs, "投资");
        click(tabs, R.id.rb_investMoneyAmount);
        waitUntil(() -> titles(lv).startsWith("我的周转借款"));
        lv.performItemClick(null, 1, 0);
        Activity_companyProductDetial2 own = next(tabs, Activity_companyProductDetial2.class);
        type(own, R.id.etInvestAmount, "1000");
        click(own, R.id.btn_investnow);
        waitUntil(() -> "不能投自己发布的标".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void judgeKeepsAmountsWithinTheLoanRules() {
        readyUser("borrower", "0.00");
        readyUser("bigone", "5000.00");
        // Of 3050 borrowed, 3000 is taken, which leaves 50 available, below the usual 100 minimum.
        // Only exactly 50 is accepted: 40 is refused with the must-be-50.00 text, and 100 exceeds
        // what is left.
        invest(session("bigone"), borrow(session("borrower"), "零头借款", "3050"), "3000");
        TabHostActivity tabs = home();
        ListView lv = tab(tabs, "投资");
        // The new loan sorts fourth, so position 4 opens it.
        waitUntil(() -> titles(lv).equals("企业经营周转借款 新手专享标 个人消费借款 零头借款 房屋装修借款"));
        lv.performItemClick(null, 4, 0);
        Activity_companyProductDetial2 small = next(tabs, Activity_companyProductDetial2.class);
        assertJudge(small, "100", false, "投资金额不能大于可投金额，请重新输入");
        assertJudge(small, "40", false, "投资金额只能为50.00元");
        assertJudge(small, "50", true, null);

        // Position 3 is the personal loan with 11000 available and rules of 100 minimum in steps
        // of 100: 99 is under the minimum, 150 is off the step, 11001 is over what is left, and
        // 100 and 11000 pass.
        lv.performItemClick(null, 3, 0);
        Activity_companyProductDetial2 loan = next(tabs, Activity_companyProductDetial2.class);
        assertJudge(loan, "99", false, "您输入的金额不能小于起投金额，请重新输入");
        assertJudge(loan, "150", false, "您输入的金额不符合规定，请重新输入");
        assertJudge(loan, "11001", false, "投资金额不能大于可投金额，请重新输入");
        for (String ok : new String[]{"100", "11000"}) assertJudge(loan, ok, true, null);
    }

    @Test
    public void expectedIncomeFollowsEachRepayType() {
        TabHostActivity tabs = home();
        ListView lv = tab(tabs, "投资");
        waitUntil(() -> titles(lv).equals("企业经营周转借款 新手专享标 个人消费借款 房屋装修借款"));
        // Each row is the list position, the amount typed and the expected income text. Position 1
        // is the 13.50%, 12-month company loan repaid 等额本息.
        String[][] cases = {{"1", "10000", "746.24元"}, {"2", "1000", "8.22元"}, {"3", "10000", "600.00元"}};
        for (String[] c : cases) {
            lv.performItemClick(null, Integer.parseInt(c[0]), 0);
            Activity_companyProductDetial2 loan = next(tabs, Activity_companyProductDetial2.class);
            type(loan, R.id.etInvestAmount, c[1]);
            assertEquals(c[2], text(loan, R.id.et_pre_intrest));
        }
    }

    @Test
    public void buyingADebtOpensItsPaymentPageAndMovesTheDebtOncePaid() {
        StandInServer.User u = readyUser("buyer1", "30000.00");
        TabHostActivity tabs = home();
        login("buyer1", "secret123");
        ListView lv = tab(tabs, "投资");
        click(tabs, R.id.rb_top2);
        waitUntil(() -> count(lv) == 2);
        lv.performItemClick(null, 2, 0);
        Activity_personalProductDetial debt = next(tabs, Activity_personalProductDetial.class);
        click(debt, R.id.btn_buy);
        TransferRightNowActivity pay = next(debt, TransferRightNowActivity.class);
        WebView web = (WebView) pay.findViewById(R.id.wv_transfer_rightnow);
        // The payment page shows as unpaid and the balance is unchanged until the server marks the
        // payment paid.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(get(url).contains("未支付"));
        assertEquals(new BigDecimal("30000.00"), u.balance);
        // Only one payment is pending at this point, so get(0) is the one this purchase created.
        server.markPaid(server.pendingPayments().get(0));
        Matcher link = Pattern.compile("href=\"(p2p:[^\"]*)\"").matcher(get(url));
        assertTrue(link.find());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Hands the page's p2p: link to the WebViewClient as a navigation would; if
        // shouldOverrideUrlLoading does not take it, onPageStarted is given it.
        if (!client.shouldOverrideUrlLoading(web, link.group(1))) client.onPageStarted(web, link.group(1), null);
        assertTrue(pay.isFinishing());
        assertEquals("认购成功", ShadowToast.getTextOfLatestToast());
        // 30000.00 minus the 9900.00 debt price leaves 20100.00.
        assertEquals(new BigDecimal("20100.00"), u.balance);
        // Result code 100 makes the debt screen finish.
        shadowOf(debt).receiveResult(shadowOf(debt).getNextStartedActivityForResult().intent, 100, null);
        assertTrue(debt.isFinishing());
    }

    @Test
    public void myInvestmentsListEachTabAndOpenTheLoan() {
        readyUser("holder1", "30000.00");
        String sid = session("holder1");
        // Investment in loan 1 and purchase of debt 2 are made on the server, so each of the first
        // two tabs has one row.
        invest(sid, "1", "1000");
        buyDebt(sid, "2");
        TabHostActivity tabs = home();
        login("holder1", "secret123");
        Activity_disperseRecord mine = investRecords(tabs);
        ListView lv = list(mine, R.id.lv_disperserecord_detail);
        waitUntil(() -> count(lv) == 1);
        lv.performItemClick(null, 1, 0);
        waitUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals("个人消费借款", text(next(mine, Activity_companyProductDetial2.class), R.id.tvTitle));

        click(mine, R.id.rb_top2);
        waitUntil(() -> count(lv) == 1 && cell(lv, 0, R.id.tvTitle).equals("房屋装修借款"));
        assertEquals("下期还款额", text(mine, R.id.tvBack));
        RoboMenu menu = new RoboMenu();
        mine.onPrepareOptionsMenu(menu);
        // Menu item 2 is added only after a row of the current tab has been tapped.
        assertNull(menu.findItem(2)); // no row of this tab tapped yet, so no details to open
        lv.performItemClick(null, 1, 0);
        mine.onOptionsItemSelected(new RoboMenuItem(2));
        waitUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals("房屋装修借款", text(next(mine, Activity_companyProductDetial2.class), R.id.tvTitle));

        // The third tab has no rows for this user, which must produce the no-data toast.
        click(mine, R.id.rb_top3);
        waitUntil(() -> count(lv) == 0);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myDebtTransfersListTheUsersDebtsByState() {
        readyUser("holder2", "30000.00");
        buyDebt(session("holder2"), "2");
        TabHostActivity tabs = home();
        login("holder2", "secret123");
        tab(tabs, "我的账户");
        click(tabs, R.id.tv_fragment_mine_investor_debt_transfer);
        Activity_debtTransfer debts = next(tabs, Activity_debtTransfer.class);
        ListView lv = list(debts, R.id.lv_debt_transfer);
        waitUntil(() -> count(lv) == 1);
        assertEquals("房屋装修借款 12", cell(lv, 0, R.id.tvTitle) + " " + cell(lv, 0, R.id.tvDo));
        click(debts, R.id.rb_top3);
        waitUntil(() -> count(lv) == 1 && cell(lv, 0, R.id.tvNeedBack).equals("9900.00元"));
        click(debts, R.id.rb_top2);
        waitUntil(() -> count(lv) == 0);
        // Cleared so the wait below can only pass on a toast raised by the rb_top4 load.
        ShadowToast.reset();
        click(debts, R.id.rb_top4);
        waitUntil(() -> count(lv) == 0 && "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsPageByGrowingTheFirstPage() {
        readyUser("borrower", "0.00");
        String bid = session("borrower");
        readyUser("many", "50000.00");
        String sid = session("many");
        // Sixteen new loans with 100 invested in each give 20 loans in all and 16 investment
        // records.
        for (int i = 0; i < 16; i++) invest(sid, borrow(bid, "周转借款" + i, "5000"), "100");
        TabHostActivity tabs = home();
        login("many", "secret123");
        ListView loans = tab(tabs, "投资");
        PullToRefreshListView ptr = (PullToRefreshListView) tabs.findViewById(R.id.lv_product);
        Fragment_invest invest = (Fragment_invest) tabs.getSupportFragmentManager().findFragmentByTag("投资");
        // The first page holds 10, each pull-up grows it by 5 to 15 and then all 20, and a
        // pull-down resets it to 10. The records list starts at 15 and grows to the full 16.
        waitUntil(() -> count(loans) == 10);
        invest.onPullUpToRefresh(ptr);
        waitUntil(() -> count(loans) == 15);
        invest.onPullUpToRefresh(ptr);
        waitUntil(() -> count(loans) == 20);
        invest.onPullDownToRefresh(ptr);
        waitUntil(() -> count(loans) == 10);

        Activity_disperseRecord mine = investRecords(tabs);
        ListView lv = list(mine, R.id.lv_disperserecord_detail);
        waitUntil(() -> count(lv) == 15);
        mine.onPullUpToRefresh(null);
        waitUntil(() -> count(lv) == 16);
    }

    @Test
    public void listRefreshesEndOnAnEmptyListOrAFailedRequest() throws Exception {
        readyUser("holder3", "0.00");
        TabHostActivity tabs = home();
        login("holder3", "secret123");
        Activity_disperseRecord mine = investRecords(tabs);
        PullToRefreshListView records = (PullToRefreshListView) mine.findViewById(R.id.lv_disperserecord_detail);
        settle();
        // The user has no investments, so this refresh ends on an empty list.
        pull(records, () -> mine.onPullDownToRefresh(records)); // the user has no investments
        tab(tabs, "投资");
        PullToRefreshListView loans = (PullToRefreshListView) tabs.findViewById(R.id.lv_product);
        Fragment_invest invest = (Fragment_invest) tabs.getSupportFragmentManager().findFragmentByTag("投资");
        // Port 1 on loopback refuses connections, so every refresh after this ends on a failed
        // request.
        setting("urlHost", "http://127.0.0.1:1/app/");
        pull(records, () -> mine.onPullDownToRefresh(records));
        pull(loans, () -> invest.onPullDownToRefresh(loans));
        click(tabs, R.id.rb_top2);
        pull(loans, () -> invest.onPullDownToRefresh(loans));
    }

    @Test
    public void aLoanOpenedByIdTakesItsRulesFromTheReplyAndStopsItsCountdownWhilePaused() throws Exception {
        readyUser("investor3", "5000.00");
        TabHostActivity tabs = home();
        login("investor3", "secret123");
        Activity_companyProductDetial v1 = open(Activity_companyProductDetial.class,
                new Intent(tabs, Activity_companyProductDetial.class).putExtra("loanId", "1"));
        waitUntil(() -> text(v1, R.id.tvTitle).equals("个人消费借款"));
        assertEquals("45%", text(v1, R.id.tvProgress));
        type(v1, R.id.etInvestAmount, "1000");
        assertTrue(v1.judge());

        // Built with ActivityController so that the test can pause and resume it later.
        ActivityController<Activity_companyProductDetial2> c = Robolectric.buildActivity(Activity_companyProductDetial2.class,
                new Intent(tabs, Activity_companyProductDetial2.class).putExtra("loanId", "1")).setup();
        Activity_companyProductDetial2 v2 = c.get();
        waitUntil(() -> text(v2, R.id.tvRemainTime).endsWith("后截止") && text(v2, R.id.tv_remain).length() > 0);
        type(v2, R.id.etInvestAmount, "1000");
        click(v2, R.id.btn_investnow);
        waitUntil(() -> shadowOf(v2).peekNextStartedActivity() != null);
        // The host is broken after the confirm intent exists but before that screen loads, so its
        // red-money request fails and the screen closes.
        setting("urlHost", "http://127.0.0.1:1/app/");
        InvestRightNowActivity confirm = next(v2, InvestRightNowActivity.class);
        waitUntil(confirm::isFinishing); // no red money list, so no confirm button: it closes

        // While paused, the cleared countdown must stay empty through 1.5 s of real time and an
        // idled looper; after resume it must fill again.
        c.pause();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        ((TextView) v2.findViewById(R.id.tvRemainTime)).setText("");
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("", text(v2, R.id.tvRemainTime));
        c.resume();
        waitUntil(() -> text(v2, R.id.tvRemainTime).endsWith("后截止"));
        // Destroys the activity at the end of the test.
        c.pause().stop().destroy();
    }

    @Test
    public void shortInvestorNamesAndEndTimesInAnotherFormDoNotCrash() {
        Adapter_record names = new Adapter_record(RuntimeEnvironment.getApplication());
        HashMap<String, String> row = new HashMap<>();
        row.put("investor", "李");
        names.setListMap(Collections.singletonList(row));
        // A one-character name still gets the three-star mask.
        assertEquals("李***", text(names.getView(0, null, null), R.id.tvInvestor));
        // An end time in another format gives 0 rather than throwing; the empty string does the
        // same.
        assertEquals(0, Fragment_home.getMills("2026/05/01 10:00", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(0, Activity_companyProductDetial2.getMills("", "yyyy-MM-dd HH:mm:ss"));
    }

    // ---------------------------------------------------------------- helpers

    private ListView tab(TabHostActivity tabs, String tag) {
        // Switches tab by tag and returns the product list only for the invest tab, otherwise
        // null.
        host(tabs).setCurrentTabByTag(tag);
        settle();
        return tag.equals("投资") ? list(tabs, R.id.lv_product) : null;
    }

    /** Waits until no loading dialog shows, as a user waits for the screen to fill. */
    private static void settle() {
        // A null latest dialog counts as settled, so screens that never show a dialog do not wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private Activity_disperseRecord investRecords(TabHostActivity tabs) {
        tab(tabs, "我的账户");
        click(tabs, R.id.tv_fragment_mine_investRecord);
        return next(tabs, Activity_disperseRecord.class);
    }

    private StandInServer.User readyUser(String name, String balance) {
        // "139" plus eight digits from the name's hash, zero-padded; the same name always gives
        // the same phone number.
        StandInServer.User u = server.createUser(name, "secret123", "139" + String.format("%08d", Math.abs(name.hashCode()) % 100000000));
        u.isrealname = "1";
        u.cardno = "6222020000001234";
        u.balance = new BigDecimal(balance);
        return u;
    }

    /** The confirm screen, once its red money list and the balance it checks against have come. */
    private static InvestRightNowActivity confirm(Activity_companyProductDetial2 loan) {
        InvestRightNowActivity confirm = next(loan, InvestRightNowActivity.class);
        // Three spinner entries mean the red-money list has arrived, and the hidden dialog means
        // the balance request has returned.
        waitUntil(() -> ((Spinner) confirm.findViewById(R.id.sp2)).getCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        return confirm;
    }

    private static void assertJudge(Activity_companyProductDetial2 loan, String amount, boolean ok, String toast) {
        type(loan, R.id.etInvestAmount, amount);
        // Reset after typing, so only a toast raised by judge() is seen; a passing amount must
        // raise none (null).
        ShadowToast.reset();
        // The amount is used as the assertion message, so a failure names the case.
        assertEquals(amount, ok, loan.judge());
        assertEquals(amount, toast, ShadowToast.getTextOfLatestToast());
    }

    private static int count(ListView lv) {
        return rows(lv).getCount();
    }

    private static String cell(ListView lv, int row, int id) {
        // getView builds a fresh row from the adapter, so cells can be read before the ListView
        // has laid anything out.
        return text(rows(lv).getView(row, null, lv), id);
    }

    private static String titles(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count(lv); i++) b.append(i == 0 ? "" : " ").append(cell(lv, i, R.id.tv_title));
        return b.toString();
    }

    private String session(String name) {
        // Logs in with the shared password used by readyUser and returns the sessionId from the
        // reply.
        return post("login", json("loginname", name, "password", "secret123")).get("sessionId").getAsString();
    }

    private void invest(String sid, String loanid, String amount) {
        post("submitInvest", json("sessionId", sid, "loanid", loanid, "investamount", amount, "paypassword", "secret123"));
    }

    /** A loan the user applies for and the back office publishes; its id. */
    private String borrow(String sid, String title, String amount) {
        // Amount, 10% rate, term 3 with unit code 2, and loan type 1, posted as the app's borrow
        // form.
        post("submitBorrow", json("sessionId", sid, "producttype", "1", "amount", amount, "annualinterestrate", "10", "termcount", "3",
                "termunit", "2", "borrowtype", "1", "title", title, "description", "用于日常周转的短期借款"));
        // Takes the first loanid from searchtype 3 of the user's loans, taken to be the one just
        // submitted.
        String id = post("searchMyLoanList", json("sessionId", sid, "searchtype", "3")).getAsJsonArray("loanList").get(0)
                .getAsJsonObject().get("loanid").getAsString();
        // Published so that the loan appears in the invest list and can be invested in.
        server.publishLoan(id);
        return id;
    }

    private void buyDebt(String sid, String debtid) {
        get(huifu_ServiceUrl.TRANFERNOW + "sessionId=" + sid + "&loanInvestorId=" + debtid);
        server.markPaid(server.pendingPayments().get(0));
    }
}
