/*
 * Drives the app's borrowing screens under Robolectric against an in-process server object, then
 * checks both what the screens show and what the server holds afterwards. Each test creates fresh
 * users through helpers such as user() and ready(). It opens screens either through the tab host
 * or directly with an Intent, and waits for asynchronous replies with waitUntil. Requests posted
 * directly (post, myLoans, materials) set up or read server state that the screens alone cannot
 * reach. Picture flows are faked by registering content-provider cursors and streams and handing
 * results back to the screen, and tests that patch the server's private data or the app's static
 * picture maps restore or reset them.
 */
package com.dorrobex.A6988478760380.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrobex.A6988478760380.AppTestBase;
import com.dorrobex.A6988478760380.model.Model_SaveUploadPic;
import com.dorrobex.A6988478760380.ui.Activity_borrowHistory;
import com.dorrobex.A6988478760380.ui.Activity_city;
import com.dorrobex.A6988478760380.ui.Activity_inputInfo;
import com.dorrobex.A6988478760380.ui.Activity_inputInfo2;
import com.dorrobex.A6988478760380.ui.Activity_inputInfo4;
import com.dorrobex.A6988478760380.ui.Activity_loanPhaseRepay;
import com.dorrobex.A6988478760380.ui.Activity_invest;
import com.dorrobex.A6988478760380.ui.Activity_personalData;
import com.dorrobex.A6988478760380.ui.Activity_showLoanPic;
import com.dorrobex.A6988478760380.ui.Activity_upLoadPic;
import com.dorrobex.A6988478760380.ui.Activity_upLoanPic;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_borrow;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.equwei.quweilicai.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.zkbc.p2p.fep.message.protocol.SubmitBorrowRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** Borrowing through the app's own screens, against the stand-in server. */
public class BorrowTest extends AppTestBase {

    /**
     * Every created user gets this as login password, and it is also sent as the pay password when
     * the lender invests.
     */
    private static final String PWD = "secret123";

    @Test
    public void borrowTabListsProductsAndGatesTheApplication() {
        // The product list has a header at adapter position 0, so the row indexes used here are
        // adapter indexes after it; tap() adds one for the list position.
        TabHostActivity tabs = borrowTab();
        ListView lv = list(tabs, R.id.lv_product);
        // Five rows with the company product present; the next test removes that product and
        // expects three.
        assertEquals(5, rows(lv).getCount());
        // The term column joins tv_borrow_time with a unit view, taken from tvTermRight on odd
        // rows and tvTermUnitLeft on even rows (see row()), which is how row 1 reads 3-24个月 and
        // row 2 reads 7-90天.
        assertEquals("1 工薪贷 3000-50000 3-24个月 8.00%-15.00% 等额本息", row(lv, 1));
        assertEquals("2 短期周转 1000-20000 7-90天 6.00%-18.00% 一次性还本付息", row(lv, 2));
        assertEquals("1 企业经营贷 50000-1000000 3-36个月 9.00%-16.00% 按月付息，到期还本", row(lv, 4));

        // Row 4 is the company product, and it opens Activity_invest even before any login.
        tap(lv, 4);
        assertEquals("企业经营贷", text(next(tabs, Activity_invest.class), R.id.tv_title));

        tap(lv, 1);
        // A personal product tapped while logged out asks for login, and confirming moves the tab
        // host to the account tab.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请登录", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("我的账户", host(tabs).getCurrentTabTag());

        // Real-name state "0" is refused with a toast; every later change of the user's state is
        // followed by a fresh login so the app reads the new state.
        StandInServer.User u = user("borrower1", "0", "");
        host(tabs).setCurrentTabByTag("借款");
        ShadowLooper.idleMainLooper();
        tap(lv, 1);
        assertEquals("您还未身份认证，请先进行身份认证", ShadowToast.getTextOfLatestToast());
        u.isrealname = "2";
        login("borrower1", PWD);
        tap(lv, 1);
        assertEquals("您的身份认证还未通过审核,无法借款", ShadowToast.getTextOfLatestToast());

        // With state "1" the real-name check passes but there is no work info yet, so the app both
        // toasts and starts Activity_personalData once its profile request returns.
        u.isrealname = "1";
        login("borrower1", PWD);
        tap(lv, 2);
        waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        assertEquals("您的基本资料未完成,请完善", ShadowToast.getTextOfLatestToast());
        next(tabs, Activity_personalData.class);

        // Work info plus one credit picture clear the profile check, and the mail binding is
        // checked next and blocks with a hint.
        u.work.put("corpname", "星河科技公司");
        material();
        tap(lv, 2);
        assertEquals("您还未进行邮箱绑定，不能借款，请先到pc端进行邮箱绑定", hint());
        u.email = "borrower1@example.com";
        login("borrower1", PWD);
        // Once the mail is bound the form opens, and its term hint comes from the tapped product's
        // 7-90 day range.
        assertEquals("7~90天", ((TextView) applicationForm(tabs, 2).findViewById(R.id.etTerm)).getHint().toString());
    }

    @Test
    public void borrowTabShowsPersonalProductsWhenThereIsNoCompanyProduct() throws Exception {
        // The server's private data is reached by reflection; index 2 is the company product, put
        // back in finally so later tests see it.
        JsonArray products = this.<JsonObject>field(server, "data").getAsJsonArray("products");
        JsonElement company = products.remove(2);
        try {
            ListView lv = list(borrowTab(), R.id.lv_product);
            // Without the company product, row 2 is still the short-term personal product.
            assertEquals(3, rows(lv).getCount());
            assertEquals("2 短期周转 1000-20000 7-90天 6.00%-18.00% 一次性还本付息", row(lv, 2));
        } finally {
            products.add(company);
        }
    }

    @Test
    public void applyForALoan() {
        TabHostActivity tabs = borrowTab();
        ready("borrower2");
        Activity_inputInfo form = applicationForm(tabs, 1);
        ((Spinner) form.findViewById(R.id.sp1)).setSelection(1);
        // Amounts are typed as plain numbers and come back from the server with two decimals, so
        // 5000 reads 5000.00 and 10.5 reads 10.50.
        fill(form, "装修借款用于新房", "5000", "12", "10.5", "新房装修需要一年的资金周转");
        click(form, R.id.btnNext);
        // The form finishes only after the server accepts the application.
        waitUntil(form::isFinishing);
        assertEquals("提交申请成功,等待后台审核", hint());
        JsonObject loan = myLoans("3").get(0).getAsJsonObject();
        assertEquals("装修借款用于新房 5000.00 10.50", loan.get("title").getAsString() + " " + loan.get("amount").getAsString() + " "
                + loan.get("intrest").getAsString());
    }

    @Test
    public void applicationFormRefusesAsWritten() {
        TabHostActivity tabs = borrowTab();
        ready("borrower3");
        Activity_inputInfo form = applicationForm(tabs, 1);
        // An empty description keeps the submit button disabled, so every case below passes a
        // non-empty one.
        fill(form, "装修借款用于新房", "5000", "12", "10.5", "");
        assertFalse(form.findViewById(R.id.btnNext).isEnabled());
        // Each case is title, amount, term, rate, expected hint and an optional description, and
        // breaks one rule: 5500 is in range but not a multiple of 1000, and 15.5 exceeds the
        // 15.00% ceiling of product 1.
        String[][] cases = {
                {"借款", "5000", "12", "10", "借款标题必须为4~20个字符"},
                {"2018装修借款", "5000", "12", "10", "借款标题不能以数字开头"},
                {"装修借款用于新房", "60000", "12", "10", "借款金额在3000~50000之间"},
                {"装修借款用于新房", "5500", "12", "10", "借款金额必须是1000的整数倍"},
                {"装修借款用于新房", "5000", "30", "10", "借款期限在3~24个月之间"},
                {"装修借款用于新房", "5000", "12", "15.5", "借款利率在8.00%~15.00%之间"},
                {"装修借款用于新房", "5000", "12", "10", "借款描述必须为10~200之间的字符", "太短的描述"}};
        for (String[] c : cases) {
            // Without a sixth element the valid description is used, so only the last case fails
            // on description length.
            fill(form, c[0], c[1], c[2], c[3], c.length > 5 ? c[5] : "新房装修需要一年的资金周转");
            click(form, R.id.btnNext);
            assertEquals(c[4], hint());
        }
        // No case may finish the form or reach the server.
        assertFalse(form.isFinishing());
        assertEquals(0, myLoans("3").size());
    }

    @Test
    public void myLoansShowTheirTabsAndRepayTheFirstUnpaidPhase() {
        TabHostActivity tabs = borrowTab();
        StandInServer.User u = ready("borrower4");
        // Three applications are posted directly; myLoans lists them newest first, so index 2 is
        // the first one posted and index 0 the last.
        post("submitBorrow", application("装修借款用于新房", "3000"));
        post("submitBorrow", application("教育培训借款申请", "4000"));
        post("submitBorrow", application("家庭消费借款申请", "5000"));
        String loanid = myLoans("3").get(2).getAsJsonObject().get("loanid").getAsString();
        // The last application is published but never funded, the first is published and gets 3000
        // from the lender, and the middle one stays unpublished.
        server.publishLoan(myLoans("3").get(0).getAsJsonObject().get("loanid").getAsString());
        server.publishLoan(loanid);
        StandInServer.User lender = server.createUser("lender4", PWD, "13900000009");
        lender.balance = new BigDecimal("10000");
        // The lender logs in by a direct request, and its session is used for the investment.
        post("submitInvest", json("sessionId", post("login", json("loginname", "lender4", "password", PWD)).get("sessionId")
                .getAsString(), "loanid", loanid, "investamount", "3000", "paypassword", PWD));

        host(tabs).setCurrentTabByTag("我的账户");
        // The account fragment builds its views asynchronously, so the record entry is awaited
        // before clicking.
        waitUntil(() -> tabs.findViewById(R.id.tv_fragment_mine_borrowRecord) != null);
        click(tabs, R.id.tv_fragment_mine_borrowRecord);
        Activity_borrowHistory history = next(tabs, Activity_borrowHistory.class);
        ListView lv = list(history, R.id.lv_borrow_history);
        // The default tab lists only the funded loan.
        waitUntil(() -> rows(lv).getCount() == 1);
        assertEquals("项目名称/下一还款日 下期还款额", text(history, R.id.tvBefore) + " " + text(history, R.id.tvMiddle));
        View row = rows(lv).getView(0, null, lv);
        // 1016.71 is the equal instalment for 3000 at 10% a year over three months: r = 0.1 / 12 ≈
        // 0.0083333, (1 + r)^3 ≈ 1.0252089, and 3000 × r × 1.0252089 / 0.0252089 ≈ 1016.71.
        assertEquals("装修借款用于新房 1016.71元", text(row, R.id.tvTitle) + " " + text(row, R.id.tvAmount));
        // The published but unfunded loan shows progress 0.00 against its 5000, and the
        // unpublished one shows its 10.00% rate.
        assertEquals("投标进度 家庭消费借款申请 0.00 5000.00", tab(history, lv, R.id.rb_top2, "家庭消费借款申请"));
        assertEquals("年利率 教育培训借款申请 10.00% 4000.00", tab(history, lv, R.id.rb_top3, "教育培训借款申请"));
        history.findViewById(R.id.rb_top1).performClick();
        // Back on the first tab, the row is awaited until it carries the repay button again.
        waitUntil(() -> rows(lv).getCount() == 1 && rows(lv).getView(0, null, lv).findViewById(R.id.bt_repay) != null);

        // balance lives on the server's user object, so the comparison below sees the repayment
        // directly.
        BigDecimal before = u.balance;
        ListView plan = phases(history, lv);
        // The last phase clears the remaining principal: interest of 25.00 and then 16.74 leaves
        // 1008.32 owed, and 1008.32 + 8.40 interest = 1016.72. Only the first unpaid phase offers
        // 还款.
        assertEquals("1 1016.71元 还款 | 2 1016.71元 未还 | 3 1016.72元 未还 | ", phases(plan));
        ((BaseAdapter) plan.getAdapter()).notifyDataSetChanged(); // drawn again, as after a scroll
        assertEquals("1 1016.71元 还款 | 2 1016.71元 未还 | 3 1016.72元 未还 | ", phases(plan));
        // Tapping the first phase's state text repays it, and the phase screen finishes on
        // success.
        plan.getChildAt(0).findViewById(R.id.tv_lvitem_statetext).performClick();
        waitUntil(((Activity) plan.getContext())::isFinishing);
        assertEquals("还款成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before.subtract(new BigDecimal("1016.71")), u.balance);
        // Reopening the phases shows the first as paid and moves 还款 to the second.
        assertEquals("1 1016.71元 已还 | 2 1016.71元 还款 | 3 1016.72元 未还 | ", phases(phases(history, lv)));
    }

    @Test
    public void workInfoIsSavedAndComesBackWhenTheFormReopens() {
        // The controller is kept so the screen can later be paused and resumed to reload its
        // status lines.
        ActivityController<Activity_personalData> ctrl = personalData("borrower5");
        Activity_personalData data = ctrl.get();
        // The fresh user has personal info but neither work info nor uploads.
        assertEquals("已完成 未完成 未完成", text(data, R.id.tv_perinfo) + " " + text(data, R.id.tv_workinfo) + " "
                + text(data, R.id.tv_uploadinfo));

        Activity_inputInfo2 work = nextFor(data, R.id.ll_workinfo, Activity_inputInfo2.class);
        // The join date starts empty; it is awaited so the form's own data request has returned
        // before typing.
        waitUntil(() -> text(work, R.id.tvInTime).isEmpty());
        type(work, R.id.etCorpName, "星河科技公司");
        type(work, R.id.etCorpAddress, "工业园区星湖街88号");
        type(work, R.id.etCorpTel, "0512-65432100");
        type(work, R.id.etDepartment, "软件研发中心");
        ((Spinner) work.findViewById(R.id.sp1)).setSelection(2);
        ((Spinner) work.findViewById(R.id.sp2)).setSelection(0);
        Activity_city city = nextFor(work, R.id.trEar03, Activity_city.class);
        // Province, city and county are picked in turn from the same list, which changes after
        // each pick; each is found by scanning the adapter for the exact name.
        for (String place : new String[]{"江苏省", "苏州市", "姑苏区"}) {
            ListView lv = (ListView) city.findViewById(R.id.lv_city);
            int i = 0;
            while (!lv.getAdapter().getItem(i).equals(place)) i++;
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        }
        // back() forwards the chooser's result to the form, which shows the three names joined.
        back(work, city);
        assertEquals("江苏省苏州市姑苏区", text(work, R.id.tvEar03));
        click(work, R.id.trEar04);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 is stored as month 03.
        date.updateDate(2018, 2, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        click(work, R.id.btnNext);
        waitUntil(work::isFinishing);
        assertEquals("提交数据成功", ShadowToast.getTextOfLatestToast());
        StandInServer.User u = server.user("borrower5");
        // Spinner positions 2 and 0 are stored as codes 3 and 1, and the region names as numeric
        // codes.
        assertEquals("星河科技公司 3 1 320000 320500 320508 2018-03-01", u.work.get("corpname") + " " + u.work.get("corpkind") + " "
                + u.work.get("title") + " " + u.work.get("corpprovice") + " " + u.work.get("corpcity") + " "
                + u.work.get("corpcounty") + " " + u.work.get("officejoindate"));
        // Pausing and resuming makes the personal data screen request its status again.
        ctrl.pause().resume();
        waitUntil(() -> text(data, R.id.tv_workinfo).equals("已完成"));

        Activity_inputInfo2 again = nextFor(data, R.id.ll_workinfo, Activity_inputInfo2.class);
        // The reopened form fills itself from the server, and a non-empty company name shows that
        // it has.
        waitUntil(() -> text(again, R.id.etCorpName).length() > 0);
        assertEquals("星河科技公司 民营 管理、技术、行政岗位 江苏省苏州市姑苏区 工业园区星湖街88号 0512-65432100 软件研发中心 2018-03-01",
                text(again, R.id.etCorpName) + " " + ((Spinner) again.findViewById(R.id.sp1)).getSelectedItem() + " "
                + ((Spinner) again.findViewById(R.id.sp2)).getSelectedItem() + " " + text(again, R.id.tvEar03) + " "
                + text(again, R.id.etCorpAddress) + " " + text(again, R.id.etCorpTel) + " " + text(again, R.id.etDepartment) + " "
                + text(again, R.id.tvInTime));
        // The chooser opened from the filled form starts with the saved province checked.
        ListView provinces = (ListView) nextFor(again, R.id.trEar03, Activity_city.class).findViewById(R.id.lv_city);
        assertEquals("江苏省", provinces.getAdapter().getItem(provinces.getCheckedItemPosition()));
    }

    @Test
    public void creditMaterialIsUploadedListedShownAndDeletedInStepWithTheServer() throws Exception {
        Activity_personalData data = personalData("borrower6").get();
        Activity_upLoadPic pics = nextFor(data, R.id.tv_upload1, Activity_upLoadPic.class);
        assertEquals("信用报告", text(pics, R.id.tv_title));
        GridView grid = (GridView) pics.findViewById(R.id.gvPic);
        waitUntil(() -> grid.getAdapter() != null);
        // An empty grid holds only the add cell, which stays last (choose() taps count - 1).
        assertEquals(1, grid.getAdapter().getCount());

        fromAlbum(pics, grid, "scan.png", new byte[]{7, 7, 7});
        // The wait needs both the toast and no showing ProgressDialog; the reset keeps the next
        // wait from passing on this toast.
        waitUntil(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()) && idle());
        ShadowToast.reset();
        fromCamera(pics, grid, new byte[]{8, 8});
        waitUntil(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()) && idle());
        // Two pictures plus the add cell, and the server lists both under type "1".
        assertEquals(3, grid.getAdapter().getCount());
        JsonArray onServer = materials("1");
        assertEquals(2, onServer.size());

        // Each picture cell opens a dialog whose view is an ImageView holding the picture; its
        // negative button closes it.
        for (int i = 0; i < 2; i++) {
            tapCell(grid, i);
            AlertDialog large = dialog();
            assertTrue(((ImageView) shadowOf(large).getView()).getDrawable() != null);
            Button back = large.getButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("返回 true", back.getText() + " " + back.isShown());
            back.performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(large.isShowing());
        }

        // Deleting cell 0 removes the matching server entry, so the former second entry becomes
        // the first.
        delete(grid, 0);
        waitUntil(() -> grid.getAdapter().getCount() == 2 && idle());
        assertEquals(onServer.get(1), materials("1").get(0));
        delete(grid, 0);
        waitUntil(() -> grid.getAdapter().getCount() == 1 && idle());
        assertEquals(0, materials("1").size());
    }

    @Test
    public void loanPicturesAreUploadedPreviewedAndHandedBackToTheApplication() throws Exception {
        ready("borrower7");
        // The upload maps are static and outlive screens, so they are cleared before this flow.
        Model_SaveUploadPic.arrMapName = Model_SaveUploadPic.arrPicName = null;
        // The application JSON becomes the request object that Activity_inputInfo4 expects as an
        // extra.
        SubmitBorrowRequest sbr = new Gson().fromJson(application("进修课程学费借款", "6000"), SubmitBorrowRequest.class);
        Activity_inputInfo4 step = open(Activity_inputInfo4.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_inputInfo4.class).putExtra("SubmitBorrowRequest", sbr));
        Activity_upLoanPic pics = nextFor(step, R.id.tv_upload2, Activity_upLoanPic.class);
        assertEquals("收入证明", text(pics, R.id.tv_title));
        GridView grid = (GridView) pics.findViewById(R.id.gvPic);
        File salary = fromAlbum(pics, grid, "salary.jpg", new byte[]{5, 5, 5});
        waitUntil(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()));
        // One upload plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        tapCell(grid, 0);
        Bitmap large = ((BitmapDrawable) ((ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getDrawable())
                .getBitmap();
        // The preview is decoded from the local file the album gave.
        assertEquals(salary.getPath(), shadowOf(large).getCreatedFromPath());

        click(pics, R.id.btn_back);
        // The back button sets result code 1002, which back() then delivers to the application
        // step.
        assertEquals(1002, shadowOf(pics).getResultCode());
        back(step, pics);
        click(step, R.id.btnNext);
        waitUntil(step::isFinishing);
        // Submitting also files the uploaded picture as material type "2".
        assertEquals("提交申请成功,等待后台审核", hint());
        assertEquals("进修课程学费借款", myLoans("3").get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(1, materials("2").size());
    }

    @Test
    public void uploadRepliesAreParsedAndFailedUploadsLeaveTheListsInStep() throws Exception {
        ready("borrower8");
        // The "tr" extra picks the material category, here "3".
        Activity_upLoadPic pics = open(Activity_upLoadPic.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_upLoadPic.class).putExtra("tr", "3"));
        GridView grid = (GridView) pics.findViewById(R.id.gvPic);
        waitUntil(() -> grid.getAdapter() != null);
        // Two uploads start before any wait; the count after the next upload shows that neither
        // added a cell.
        fromAlbum(pics, grid, "scan.gif", new byte[]{1});
        fromAlbum(pics, grid, "empty.png", new byte[0]);
        waitUntil(() -> "上传失败!".equals(ShadowToast.getTextOfLatestToast()));
        fromAlbum(pics, grid, "lease.png", new byte[]{4, 4});
        waitUntil(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()) && idle());
        assertEquals(2, grid.getAdapter().getCount());
        // The server names stored pictures with digits and .png, whatever the local name.
        assertTrue(materials("3").get(0).getAsJsonObject().get("picname").getAsString().matches("\\d+\\.png"));
        delete(grid, 0);
        waitUntil(() -> grid.getAdapter().getCount() == 1 && idle());
        assertEquals(0, materials("3").size());

        Model_SaveUploadPic.arrMapName = Model_SaveUploadPic.arrPicName = null;
        Activity_upLoanPic loan = open(Activity_upLoanPic.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_upLoanPic.class).putExtra("tr", "3"));
        GridView grid2 = (GridView) loan.findViewById(R.id.gvPic);
        ShadowToast.reset();
        fromAlbum(loan, grid2, "empty.jpg", new byte[0]);
        waitUntil(() -> "上传失败!".equals(ShadowToast.getTextOfLatestToast()));
        File rent = fromAlbum(loan, grid2, "rent.jpg", new byte[]{6});
        waitUntil(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The loan map keeps the local path under the category key and the server's name in the
        // second map, and the failed empty upload added no path.
        assertEquals(Arrays.asList(rent.getPath()), Model_SaveUploadPic.getArrMapName().get("3"));
        assertTrue(Model_SaveUploadPic.getArrPicName().get("3").get(0).matches("\\d+\\.png"));
    }

    @Test
    public void aFailedRefreshOfTheBorrowTabEndsAndItsBackButtonWorks() throws Exception {
        TabHostActivity tabs = borrowTab();
        Fragment_borrow borrow = (Fragment_borrow) tabs.getSupportFragmentManager().findFragmentByTag("借款");
        PullToRefreshListView ptr = (PullToRefreshListView) tabs.findViewById(R.id.lv_product);
        // The host is saved and restored around the refresh, and port 1 on the loopback address
        // gives no reply, so that request fails.
        String host = CommonUtil.getValue("urlHost");
        setting("urlHost", "http://127.0.0.1:1/app/");
        // The refresh is started by hand as a pull-down would start it, and must end despite the
        // failed request.
        pull(ptr, () -> borrow.onPullDownToRefresh(ptr));
        setting("urlHost", host);
        JsonArray products = this.<JsonObject>field(server, "data").getAsJsonArray("products");
        JsonElement broken = JsonParser.parseString("{type:'1',name:{}}"); // the company list is answered -1
        products.add(broken);
        try {
            pull(ptr, () -> borrow.onPullDownToRefresh(ptr));
        } finally {
            products.remove(broken);
        }
        // After setTitleBarBack the fragment's back button must still react to a click, which
        // leaves it invisible.
        borrow.setTitleBarBack();
        View back = borrow.getView().findViewById(R.id.btn_back);
        back.performClick();
        assertEquals(View.INVISIBLE, back.getVisibility());
    }

    @Test
    public void loanPicturesShowWhenOneFailsToDownloadAndEachTapShowsItsOwn() throws Exception {
        // The third loan in the server data gets an extra picture entry whose file does not exist,
        // so one download fails.
        JsonArray pics = this.<JsonObject>field(server, "data").getAsJsonArray("loans").get(2).getAsJsonObject().getAsJsonArray("entpics");
        JsonElement gone = JsonParser.parseString("['缺失','missing.png']");
        pics.add(gone);
        GridView grid;
        try {
            grid = (GridView) open(Activity_showLoanPic.class, new Intent(RuntimeEnvironment.getApplication(),
                    Activity_showLoanPic.class).putExtra("loanId", "3")).findViewById(R.id.gvPicShow);
            waitUntil(() -> grid.getAdapter() != null);
        } finally {
            // The entry is removed once the grid's adapter exists, after the screen has fetched
            // its list.
            pics.remove(gone);
        }
        // Three cells, the missing picture among them.
        assertEquals(3, grid.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // before the first has loaded
        // Both dialogs must be showing with an image at once; ProgressDialog is excluded because
        // it is also an AlertDialog.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)
                && d.isShowing() && ((ImageView) shadowOf((AlertDialog) d).getView()).getDrawable() != null).distinct().count() == 2);
        Set<String> names = new HashSet<>();
        // 300 quick calls must give 300 distinct names.
        for (int i = 0; i < 300; i++) names.add(Activity_showLoanPic.createFileName());
        assertEquals(300, names.size());
    }

    @Test
    public void creditMaterialGridStaysInStepWhenADownloadTheSubmitOrTheRefreshFails() throws Exception {
        ready("borrower9");
        // The extra row belongs to borrower9 under type 3 and names a file that does not exist.
        List<String[]> mats = field(server, "mats");
        mats.add(new String[]{"999", "borrower9", "3", "missing.png"});
        Activity_upLoadPic pics = open(Activity_upLoadPic.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_upLoadPic.class).putExtra("tr", "3"));
        GridView grid = (GridView) pics.findViewById(R.id.gvPic);
        waitUntil(() -> grid.getAdapter() != null && idle());
        String host = CommonUtil.getValue("urlHost");
        setting("urlHost", "http://127.0.0.1:1/app/");
        // This upload fails against the unreachable host, and the host is restored only after the
        // failure toast.
        fromAlbum(pics, grid, "lost.png", new byte[]{3});
        waitUntil(() -> "上传失败!".equals(ShadowToast.getTextOfLatestToast()));
        setting("urlHost", host);
        fromAlbum(pics, grid, "kept.png", new byte[]{4});
        waitUntil(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()) && idle());
        // The missing picture, the kept upload and the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        tapCell(grid, 1);
        // Cell 1 is the kept picture, shown from its own file despite the missing one before it.
        assertTrue(((ImageView) shadowOf(dialog()).getView()).getDrawable() != null);

        mats.add(new String[]{"998", null, "3", "x.png"}); // the refresh after the next upload is answered -1
        ShadowToast.reset();
        fromAlbum(pics, grid, "late.png", new byte[]{5});
        // showedToast matches any toast since the reset, not only the latest.
        waitUntil(() -> ShadowToast.showedToast("上传成功!") && idle());
        // Tapping the new picture after the failed refresh must not throw.
        tapCell(grid, 2);

        // The private name maker is called by reflection, and 300 calls must all differ.
        Method name = Activity_upLoadPic.class.getDeclaredMethod("createCacheFileName");
        name.setAccessible(true);
        Set<Object> names = new HashSet<>();
        for (int i = 0; i < 300; i++) names.add(name.invoke(pics));
        assertEquals(300, names.size());
    }

    @Test
    public void aCancelledCameraOrAlbumLeavesTheLoanPictureChooserAsItWas() throws Exception {
        Activity_upLoanPic loan = open(Activity_upLoanPic.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_upLoanPic.class).putExtra("tr", "4"));
        GridView grid = (GridView) loan.findViewById(R.id.gvPic);
        // Both chooser buttons are tried, and a cancelled reply must leave the chooser dialog as
        // it was.
        for (int button : new int[]{R.id.btnCamera, R.id.btnPictrue}) {
            shadowOf(loan).receiveResult(choose(loan, grid, button), Activity.RESULT_CANCELED, null);
            assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(button).getVisibility());
        }
    }

    /** A user with the real-name check and mail, logged in, whose application leads the borrow tab to 准备资料. */
    private ActivityController<Activity_personalData> personalData(String name) {
        // The user has no work info, so tapping product 1 starts Activity_personalData; it is
        // built from the captured intent so the caller holds its controller.
        TabHostActivity tabs = borrowTab();
        user(name, "1", name + "@example.com");
        tap(list(tabs, R.id.lv_product), 1);
        waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        ActivityController<Activity_personalData> data = Robolectric.buildActivity(Activity_personalData.class,
                shadowOf(tabs).getNextStartedActivity()).setup();
        // Status lines fill asynchronously, and a non-empty work status means they have.
        waitUntil(() -> text(data.get(), R.id.tv_workinfo).length() > 0);
        return data;
    }

    /**
     * The intent of the screen last opened by nextFor; back() replies to it, so each back() must
     * follow the nextFor that opened its screen.
     */
    private Intent started;

    /** Clicks the view that starts the given screen and opens it; back() hands its result to the first one. */
    private <T extends Activity> T nextFor(Activity from, int id, Class<T> screen) {
        click(from, id);
        // Peeked before next(), while the intent is still queued.
        started = shadowOf(from).peekNextStartedActivity();
        return next(from, screen);
    }

    private void back(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        // The result code and intent the finished screen set are delivered as the answer to the
        // stored intent.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps the add cell, picks 从相册选择 and hands back a picture of the album as its content provider gives it. */
    private File fromAlbum(Activity screen, GridView grid, String name, byte[] content) throws Exception {
        Intent pick = choose(screen, grid, R.id.btnPictrue);
        // The file goes to the cache dir so the screen can read it either by path from the
        // cursor's DATA column or as a stream from the content URI.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content);
        Uri uri = Uri.parse("content://album/" + name);
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        c.setResults(new Object[][]{{f.getPath()}});
        shadowOf(screen.getContentResolver()).setCursor(uri, c);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        // The returned file lets callers compare paths with what the screen stored.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return f;
    }

    /** Taps the add cell, picks 拍照 and lets the camera write its picture where it was asked to. */
    private void fromCamera(Activity screen, GridView grid, byte[] content) throws Exception {
        Intent shoot = choose(screen, grid, R.id.btnCamera);
        // The screen names its output file in EXTRA_OUTPUT; writing there and replying with no
        // data is how a camera answers.
        Uri out = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), content);
        shadowOf(screen).receiveResult(shoot, Activity.RESULT_OK, null);
    }

    private static Intent choose(Activity screen, GridView grid, int button) {
        // The add cell is always the last cell.
        tapCell(grid, grid.getAdapter().getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // getNextStartedActivity consumes the intent, so each reply is matched to one request.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void tapCell(GridView grid, int i) {
        // Idling first lets the grid lay out its children, and idling afterwards runs what the
        // click posted.
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(i), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** A long press on the picture shows its delete icon, which is then tapped. */
    private static void delete(GridView grid, int i) {
        ShadowLooper.idleMainLooper();
        View cell = grid.getChildAt(i);
        // The long-click listener is called directly, and the icon must be visible before it is
        // tapped.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, i);
        View icon = cell.findViewById(R.id.item_deleteIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
    }

    private static JsonArray materials(String type) {
        // Types "1", "2" and "3" are the categories used by these tests.
        return post("getLoanCreditMateria", json("sessionId", session(), "type", type)).getAsJsonArray("loanCreditMateriaList");
    }

    /** Opens a tab of the loan list and returns its heading and the texts of its one row, once the row has that title. */
    private static String tab(Activity history, ListView lv, int tab, String title) {
        history.findViewById(tab).performClick();
        // The previous tab's row may still be shown, so the title is awaited as well as the count.
        waitUntil(() -> rows(lv).getCount() == 1 && text(rows(lv).getView(0, null, lv), R.id.tvTitle).equals(title));
        View row = rows(lv).getView(0, null, lv);
        return text(history, R.id.tvMiddle) + " " + title + " " + text(row, R.id.tvInterest) + " " + text(row, R.id.tvAmount);
    }

    /** Taps 还款 of the first loan and opens its phases. */
    private static ListView phases(Activity history, ListView lv) {
        rows(lv).getView(0, null, lv).findViewById(R.id.bt_repay).performClick();
        // next() opens the phase screen that the tap started.
        ListView plan = (ListView) next(history, Activity_loanPhaseRepay.class).findViewById(R.id.lv_loanphase_repay_showdetail);
        waitUntil(() -> plan.getAdapter() != null);
        return plan;
    }

    private static String phases(ListView plan) {
        // Only laid-out children are read, so the looper is idled first.
        ShadowLooper.idleMainLooper();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < plan.getChildCount(); i++) {
            View v = plan.getChildAt(i);
            b.append(text(v, R.id.tv_lvitem_pahsenumber)).append(' ').append(text(v, R.id.tv_lvitem_plannedtermamount)).append(' ')
                    .append(text(v, R.id.tv_lvitem_statetext)).append(" | ");
        }
        return b.toString();
    }

    /** A user who may borrow: real name checked, mail bound, work info and one credit picture on file; logged in. */
    private StandInServer.User ready(String name) {
        // Real-name state "1" and a mail pass those checks; corpname and material() pass the
        // profile check.
        StandInServer.User u = user(name, "1", name + "@example.com");
        u.work.put("corpname", "星河科技公司");
        material();
        return u;
    }

    /** A new user with the given real-name state and mail, logged in through the login screen. */
    private StandInServer.User user(String name, String realname, String email) {
        // The phone is "139" plus eight digits from the name's hash: a remainder of 42 gives
        // 13900000042.
        StandInServer.User u = server.createUser(name, PWD, "139" + String.format("%08d", Math.abs(name.hashCode()) % 100000000));
        u.isrealname = realname;
        u.email = email;
        login(name, PWD);
        return u;
    }

    /** Taps the personal product of the given row and opens the form the borrow tab then starts. */
    private static Activity_inputInfo applicationForm(TabHostActivity tabs, int row) {
        tap(list(tabs, R.id.lv_product), row);
        waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Activity_inputInfo form = next(tabs, Activity_inputInfo.class);
        // Idling lets the form apply the product's ranges before it is filled.
        ShadowLooper.idleMainLooper();
        return form;
    }

    private static void fill(Activity form, String title, String amount, String term, String rate, String description) {
        type(form, R.id.etTitle, title);
        type(form, R.id.etAmount, amount);
        type(form, R.id.etTerm, term);
        type(form, R.id.etInterest, rate);
        type(form, R.id.etDiscript, description);
    }

    /** An application for product 1 (monthly, equal instalments) as the form fills it in. */
    private static JsonObject application(String title, String amount) {
        // Fields are inlined into lenient JSON, so a title must not contain a quote; termcount '3'
        // and rate 10 give the three-phase schedule checked above.
        return JsonParser.parseString("{sessionId:'" + session() + "',borrowtype:'1',title:'" + title + "',amount:" + amount
                + ",termcount:'3',termunit:'3',annualinterestrate:10,producttype:'1',description:'一段足够长的借款描述文字'}").getAsJsonObject();
    }

    private static JsonArray myLoans(String searchtype) {
        JsonObject q = json("sessionId", session(), "searchtype", searchtype);
        q.addProperty("pageno", 1);
        q.addProperty("pagesize", 15);
        JsonObject r = post("searchMyLoanList", q);
        // With no loanList in the reply an empty array comes back, so callers can count zero
        // loans.
        return r.has("loanList") ? r.getAsJsonArray("loanList") : new JsonArray();
    }

    /** No loading dialog is up. */
    private static boolean idle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog, so the latest alert is the loading dialog whenever
        // that was shown last.
        return !(d instanceof ProgressDialog) || !d.isShowing();
    }

    /** Uploads a picture as the upload screens do and files it as credit material of category 0. */
    private static void material() {
        // The reply's first and last characters are stripped before the name is filed, and pictype
        // '0' files it as category 0.
        String name = send(CommonUtil.getValue("uploadUrl"), "application/octet-stream", new byte[]{1});
        post("submitUploadPic", JsonParser.parseString("{sessionId:'" + session() + "',picList:[{picname:'"
                + name.substring(1, name.length() - 1) + "',pictype:'0'}]}").getAsJsonObject());
    }

    private TabHostActivity borrowTab() {
        TabHostActivity tabs = home(); // the home tab's requests answer first
        host(tabs).setCurrentTabByTag("借款");
        // The list is ready once its header wrapper is in place and it has rows.
        waitUntil(() -> list(tabs, R.id.lv_product).getAdapter() instanceof HeaderViewListAdapter
                && rows(list(tabs, R.id.lv_product)).getCount() > 0);
        return tabs;
    }

    /** The texts of one row as drawn, joined by spaces. */
    private static String row(ListView lv, int i) {
        View v = rows(lv).getView(i, null, lv);
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.iv_borrow_iconNum, R.id.tv_borrow_title, R.id.tv_borrow_moneyRange, R.id.tv_borrow_time,
                R.id.tv_borrow_interestRange, R.id.tv_borrow_payType}) {
            // Texts are joined by single spaces, and the unit view follows the term with none.
            b.append(b.length() == 0 ? "" : " ").append(((TextView) v.findViewById(id)).getText());
            if (id == R.id.tv_borrow_time) {
                b.append(((TextView) v.findViewById(i % 2 == 1 ? R.id.tvTermRight : R.id.tvTermUnitLeft)).getText());
            }
        }
        return b.toString();
    }

    /** Taps the row of the given adapter index (the list's own header comes first). */
    private static void tap(ListView lv, int i) {
        // The list position is i + 1 because of the header; the id is unused, so 0.
        lv.performItemClick(rows(lv).getView(i, null, lv), i + 1, 0);
        ShadowLooper.idleMainLooper();
    }
}
