/*
 * Each test creates its own users on the server, then drives the real screens through
 * AppTestBase's helpers. It then checks both what the screens show and the server's user record.
 * State shared across screens lives in the saved_PWD preferences (gesture flags), in AppConstants'
 * time-away fields and in the application's logged-in user. The time-away fields are put back
 * after each test, as are any settings changed through setting(). The two gesture patterns A and B
 * serve as the right and the wrong drawing throughout.
 */
package com.dorrobex.A6988478760380.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.dorrobex.A6988478760380.AppTestBase;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_changeBusinessPwdFirst;
import com.dorrobex.A6988478760380.ui.Activity_forgetPassword;
import com.dorrobex.A6988478760380.ui.Activity_gesture;
import com.dorrobex.A6988478760380.ui.Activity_gztCheck;
import com.dorrobex.A6988478760380.ui.Activity_iDCertify;
import com.dorrobex.A6988478760380.ui.Activity_mailAndPhoneCertify;
import com.dorrobex.A6988478760380.ui.Activity_resetPassword2;
import com.dorrobex.A6988478760380.ui.Activity_setting;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_mine;
import com.equwei.quweilicai.R;
import com.jalrevio.llzf_Activity_tixian;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import standin.StandInServer.User;

/** Gesture lock, trade password, account settings, phone and mail binding, real-name check. */
public class AccountSecurityTest extends AppTestBase {

    /**
     * Point indices on the 3x3 grid, numbered row by row. A runs along the top row and down the
     * right column; B is the diagonal from bottom-left to top-right. Example through draw: point 5
     * is column 5 % 3 = 2 and row 5 / 3 = 1, so its centre sits at 5/6 of the side across and 3/6
     * down.
     */
    private static final int[] A = {0, 1, 2, 5, 8}, B = {6, 4, 2};

    // ---------------------------------------------------------------- gesture lock

    /** Set on the 我的账户 tab's first login by drawing twice; at the next start (startAppShowGes "1") it unlocks and logs in. */
    @Test
    public void gestureSetTwiceThenUnlocksAtStart() throws Exception {
        server.createUser("shoushi01", "mima1234", "13811110001");
        // The first login on the 我的账户 tab starts the gesture set-up screen; next asserts that
        // class and opens it from the started intent.
        Activity_gesture setup = next(loginOnMineTab(launch().get(), "shoushi01", "mima1234"), Activity_gesture.class);
        assertEquals("请设置手势密码", text(setup, R.id.show_set_info));
        draw(setup, A);
        assertEquals("请再次确认手势密码", text(setup, R.id.show_set_info));
        // A second drawing that differs from the first is rejected, and the screen stays open for
        // another try.
        draw(setup, B);
        assertEquals("和第一次输入手势密码不一致，重新输入", text(setup, R.id.show_set_info));
        assertFalse(setup.isFinishing());
        // Drawing A once more finishes the set-up, so the screen compared it with the first
        // drawing rather than starting over.
        draw(setup, A);
        assertTrue(setup.isFinishing());
        assertTrue(prefs().getBoolean("SetSuccess", false));

        ZKBCApplication.getInstance().clearSession(); // the next start: no user in memory
        // putSettingsBack restores this value after the test, so later tests start without the
        // gesture prompt.
        setting("startAppShowGes", "1");
        TabHostActivity start = launch().get();
        // With the setting on and no user in memory, the tab screen finishes at once and starts
        // the gesture screen instead.
        assertTrue(start.isFinishing());
        Activity_gesture unlock = next(start, Activity_gesture.class);
        assertEquals("请登录", text(unlock, R.id.show_set_info));
        unlock.onBackPressed(); // Back before anyone is logged in leaves the screen; the next start asks again
        assertTrue(unlock.isFinishing());
        unlock = next(launch().get(), Activity_gesture.class);
        draw(unlock, A);
        // The right drawing starts the tab screen again; the wait covers the login request and the
        // 我的账户 tab filling in the name.
        TabHostActivity tabs = next(unlock, TabHostActivity.class);
        waitUntil(() -> ZKBCApplication.getInstance().isHasLogin() && "shoushi01".equals(mineText(tabs, R.id.tv_username_invester)));
    }

    /** Four wrong drawings at the start end the gesture login: the tab bar with the login form shows, never a blank start. */
    @Test
    public void fourWrongDrawingsAtStartShowTheTabs() throws Exception {
        server.createUser("shoushi02", "mima1234", "13811110002");
        // A second user for the later login, which must still get its own set-up.
        server.createUser("shoushi03", "mima1234", "13811110003");
        // setGesture leaves shoushi02 logged in with gesture A; clearSession then drops the user
        // from memory.
        setGesture("shoushi02", "mima1234");
        ZKBCApplication.getInstance().clearSession();
        setting("startAppShowGes", "1");
        Activity_gesture unlock = next(launch().get(), Activity_gesture.class);
        // The chances left count down 3, 2, 1 over the first three wrong drawings; the fourth
        // gives the limit toast instead.
        for (int left = 3; left >= 1; left--) {
            draw(unlock, B);
            assertEquals("手势密码错误，您还有" + left + "次机会", text(unlock, R.id.show_set_info));
        }
        draw(unlock, B);
        assertEquals("您的密码输入次数已达上限", ShadowToast.getTextOfLatestToast());
        TabHostActivity tabs = next(unlock, TabHostActivity.class);
        // Five tabs means the tab bar was built, not left empty.
        assertEquals(5, host(tabs).getTabWidget().getTabCount());
        // a later start does not ask again; another user's first login then sets up a gesture of his own
        assertFalse(launch().get().isFinishing());
        Activity_gesture setup = next(loginOnMineTab(tabs, "shoushi03", "mima1234"), Activity_gesture.class);
        assertEquals("请设置手势密码", text(setup, R.id.show_set_info));
    }

    /** After five minutes away (not four) the screen asks for the gesture again; the right one lets the user back. */
    @Test
    public void relockAfterFiveMinutesAway() {
        server.createUser("shoushi04", "mima1234", "13811110004");
        setGesture("shoushi04", "mima1234");
        // No login call is needed here: setGesture left the user logged in.
        ActivityController<Activity_setting> settings = Robolectric.buildActivity(Activity_setting.class).setup();
        settings.pause().stop();
        // Subtracting from NotSeenStartTime stands in for time passing, so the restart sees the
        // screen as away four minutes without any waiting.
        AppConstants.NotSeenStartTime -= 4 * 60 * 1000;
        settings.restart();
        // peekNextStartedActivity leaves the queue as it is; null means the restart started no
        // screen.
        assertNull(shadowOf(settings.get()).peekNextStartedActivity());
        settings.pause().stop();
        // Moves the value back a further 301000 ms (5 × 60 × 1000 + 1000), past the five-minute
        // line rather than onto it.
        AppConstants.NotSeenStartTime -= 5 * 60 * 1000 + 1000;
        settings.restart();
        Activity_gesture lock = next(settings.get(), Activity_gesture.class);
        assertEquals("请输入手势密码", text(lock, R.id.show_set_info));
        draw(lock, B);
        // The relock gives the same three chances after the first wrong drawing as the start
        // screen does.
        assertEquals("手势密码错误，您还有3次机会", text(lock, R.id.show_set_info));
        draw(lock, A);
        assertTrue(lock.isFinishing());
        // A right drawing clears isSafeEnter and keeps the session.
        assertFalse(prefs().getBoolean("isSafeEnter", true));
        assertTrue(ZKBCApplication.getInstance().isHasLogin());
        click(settings.get(), R.id.ll_safeset_gesturepwd); // the settings row opens the gesture screen to set it anew
        assertEquals("您已设置，请重置", text(next(settings.get(), Activity_gesture.class), R.id.show_set_info));
    }

    /** Four wrong drawings at the relock end the session; the tab bar shows the login form. */
    @Test
    public void fourWrongDrawingsAtRelockEndTheSession() throws Exception {
        server.createUser("shoushi05", "mima1234", "13811110005");
        setGesture("shoushi05", "mima1234");
        // With the setting on and isSafeEnter true, the gesture screen opened with no intent
        // behaves as the relock, not as set-up.
        setting("startAppShowGes", "1");
        prefs().edit().putBoolean("isSafeEnter", true).commit();
        Activity_gesture lock = open(Activity_gesture.class, null);
        // Four wrong drawings; unlike the start case, this ends the session.
        for (int i = 0; i < 4; i++) {
            draw(lock, B);
        }
        assertFalse(ZKBCApplication.getInstance().isHasLogin());
        TabHostActivity tabs = next(lock, TabHostActivity.class);
        assertFalse(tabs.isFinishing());
        // The visible login_layout on the 我的账户 fragment is the login form.
        assertEquals(View.VISIBLE, mine(tabs).getView().findViewById(R.id.login_layout).getVisibility());
    }

    // ---------------------------------------------------------------- trade password

    /** Changed in the settings, then reset with a code from the withdrawal screen: a withdrawal takes only the newest one. */
    @Test
    public void tradePasswordChangeAndResetGovernWithdrawal() {
        // The card number and a balance of 1000 let the withdrawal at the end go through and be
        // checked to the unit.
        User u = server.createUser("jiaoyi01", "denglu123", "13822220001");
        u.cardno = "6222020200112233445";
        u.balance = new BigDecimal("1000");
        login("jiaoyi01", "denglu123");
        Activity_setting settings = open(Activity_setting.class, null);
        click(settings, R.id.ll_safeset_tradePwd);
        Activity_changeBusinessPwdFirst change = next(settings, Activity_changeBusinessPwdFirst.class);
        click(change, R.id.bt_complete);
        // The device checks run in order: a missing original password comes first, then the new
        // password's length ("abc" is 3, under 6), then the repeat. Each shows as a dialog and
        // sends no request.
        assertEquals("请输入原交易密码", hint());
        type(change, R.id.et_password_before, "cuowu123");
        type(change, R.id.et_password_new, "abc");
        click(change, R.id.bt_complete);
        assertEquals("请输入6到16位不含空格的密码", hint());
        type(change, R.id.et_password_new, "jiaoyi456");
        type(change, R.id.et_password_new2, "jiaoyi457");
        click(change, R.id.bt_complete);
        assertEquals("两次新密码输入不一致", hint());
        type(change, R.id.et_password_new2, "jiaoyi456");
        click(change, R.id.bt_complete);
        // A wrong original password is caught only by the server, so the test waits for the toast
        // instead of asserting right away.
        waitUntil(() -> "原交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The server takes the login password as this new user's original trade password.
        type(change, R.id.et_password_before, "denglu123");
        click(change, R.id.bt_complete);
        waitUntil(change::isFinishing);
        // Read straight from the server's record of the user.
        assertEquals("jiaoyi456", u.tradePassword);

        llzf_Activity_tixian tixian = open(llzf_Activity_tixian.class, null);
        click(tixian, R.id.btn_forgetPayPass);
        Activity_forgetPassword reset = next(tixian, Activity_forgetPassword.class);
        // With nothing typed, the reset screen asks for the new password first, before any code
        // check.
        click(reset, R.id.bt_next);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        click(reset, R.id.bt_resend);
        // lastCode stays null until the server has sent a code to that phone, so the wait ends
        // once the resend request has been answered.
        waitUntil(() -> server.lastCode("13822220001") != null);
        String code = server.lastCode("13822220001");
        type(reset, R.id.et_newpw, "chongzhi789");
        // wrong always gives a six-digit code that differs from the one sent.
        type(reset, R.id.et_certify_code, wrong(code));
        click(reset, R.id.bt_next);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_certify_code, code);
        click(reset, R.id.bt_next);
        waitUntil(reset::isFinishing);
        assertEquals("chongzhi789", u.tradePassword);

        type(tixian, R.id.et_money, "200");
        click(tixian, R.id.btn_vfcode);
        // hint() itself waits past any loading dialog, so this wait nests one waitUntil inside
        // another.
        waitUntil(() -> "短信验证码发送成功，请注意查收".equals(hint()));
        type(tixian, R.id.et_vfcode, server.lastCode("13822220001"));
        // The password from the first change is now refused, because the reset replaced it.
        type(tixian, R.id.et_businessPwd, "jiaoyi456");
        click(tixian, R.id.bt_tixian);
        waitUntil(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(tixian, R.id.et_businessPwd, "chongzhi789");
        click(tixian, R.id.bt_tixian);
        waitUntil(tixian::isFinishing);
        // 1000 − 200 = 800. compareTo ignores scale, so 800 and 800.00 both pass where equals
        // would not.
        assertEquals(0, new BigDecimal("800").compareTo(u.balance));
    }

    // ---------------------------------------------------------------- account settings

    /** Masked numbers from the account, refreshed from the server whenever the page shows; each row opens its screen. */
    @Test
    public void settingsShowTheAccountAndOpenEachRow() {
        // Bank fields are set on the server record before login, so the page reads them from the
        // server.
        User u = server.createUser("shezhi01", "denglu123", "13822220002");
        u.cardno = "6222020200112233445";
        u.bankname = "工商银行";
        u.accountbankname = "工商银行北京分行";
        login("shezhi01", "denglu123");
        ActivityController<Activity_setting> page = Robolectric.buildActivity(Activity_setting.class).setup();
        Activity_setting s = page.get();
        // The phone keeps its first 3 and last 4 digits: 13822220002 becomes 138****0002.
        assertEquals("138****0002", text(s, R.id.tv_mobile_certificate));
        assertEquals("立即认证", text(s, R.id.tv_identity_certificate));
        assertEquals("立即绑定", text(s, R.id.tv_mail_bind));
        // The 19-digit card keeps its first 4 and last 4 digits with 11 stars between (4 + 11 + 4
        // = 19).
        assertEquals("6222***********3445", text(s, R.id.tvBankCardNo));
        assertEquals("工商银行", text(s, R.id.tvBankCardName));
        click(s, R.id.rl_safeset_mobilecertify); // a phone is on record: nothing opens
        click(s, R.id.ll_safeset_gesturepwd); // no gesture set: nothing opens
        // Both clicks above started nothing: one because a phone is already on record, the other
        // because no gesture has been set.
        assertNull(shadowOf(s).peekNextStartedActivity());
        click(s, R.id.ll_safeset_personcertify);
        // getNextStartedActivity takes the intent off the queue, so each later check sees only the
        // screen its own row started.
        assertEquals(Activity_gztCheck.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, R.id.ll_safeset_loginpwd);
        assertEquals(Activity_resetPassword2.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, R.id.ll_safeset_tradePwd);
        assertEquals(Activity_changeBusinessPwdFirst.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, R.id.rl_safeset_mailbond);
        // The mail row opens the same certify screen as the phone prompt, told apart by
        // certifyFlag 1.
        assertEquals(1, shadowOf(s).getNextStartedActivity().getIntExtra("certifyFlag", 0));

        page.pause(); // the account changes elsewhere; the page shows it when it is shown again
        u.isrealname = "2";
        // The resume sends a new request for the account, hence the wait for the new text.
        page.resume();
        waitUntil(() -> "审核中".equals(text(s, R.id.tv_identity_certificate)));
        click(s, R.id.ll_safeset_personcertify);
        // While under review, the row shows a toast instead of opening the check screen.
        assertEquals("您的身份认证审核中", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- phone and mail binding

    /** Phone from the 我的账户 prompt, mail from the settings: code, bind, and both pages show it on RESULT_OK. */
    @Test
    public void bindPhoneAndMailShowOnMineAndSettings() {
        // bangding01 has no phone yet; bangding02 already holds 13822220009, so binding that
        // number is refused.
        server.createUser("bangding01", "denglu123", null);
        server.createUser("bangding02", "denglu123", "13822220009");
        TabHostActivity tabs = loginOnMineTab(launch().get(), "bangding01", "denglu123");
        View mine = mine(tabs).getView();
        assertEquals("您还没有手机认证，请先认证您的信息", text(mine, R.id.dialogMessage));
        mine.findViewById(R.id.dialogBtn).performClick();
        // The intent is kept so the phone screen's result can be handed back to the tabs later.
        Intent toPhone = shadowOf(tabs).getNextStartedActivity();
        Activity_mailAndPhoneCertify phone = open(Activity_mailAndPhoneCertify.class, toPhone);
        click(phone, R.id.btn_vfcode);
        // Empty and seven-digit numbers are refused on the device, so the toast is there at once;
        // the number that is already taken needs the server's answer.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_certifyAccount, "1382222");
        click(phone, R.id.btn_vfcode);
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_certifyAccount, "13822220009");
        click(phone, R.id.btn_vfcode);
        waitUntil(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.et_certifyAccount, "13822220008");
        click(phone, R.id.btn_vfcode);
        waitUntil(() -> server.lastCode("13822220008") != null);
        click(phone, R.id.btnCertifyNow);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_vfcode, wrong(server.lastCode("13822220008")));
        click(phone, R.id.btnCertifyNow);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.et_vfcode, server.lastCode("13822220008"));
        click(phone, R.id.btnCertifyNow);
        waitUntil(phone::isFinishing);
        assertEquals("13822220008", server.user("bangding01").phonenumber);
        // After binding, the phone screen also starts the real-name check screen.
        assertEquals(Activity_gztCheck.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        // receiveResult delivers the phone screen's result to the tabs as if it had returned; the
        // 我的账户 prompt then moves on to the missing ID check.
        shadowOf(tabs).receiveResult(toPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        waitUntil(() -> "您还没有身份认证，请先认证您的信息".equals(mineText(tabs, R.id.dialogMessage)));

        Activity_setting s = open(Activity_setting.class, null);
        assertEquals("138****0008", text(s, R.id.tv_mobile_certificate));
        click(s, R.id.rl_safeset_mailbond);
        Intent toMail = shadowOf(s).getNextStartedActivity();
        Activity_mailAndPhoneCertify mail = open(Activity_mailAndPhoneCertify.class, toMail);
        // A mail address without a domain fails the device's format check, so no request goes out.
        type(mail, R.id.et_certifyAccount, "bangding@");
        click(mail, R.id.btn_vfcode);
        assertEquals("邮箱账号格式有误", ShadowToast.getTextOfLatestToast());
        type(mail, R.id.et_certifyAccount, "bangding@example.com");
        click(mail, R.id.btn_vfcode);
        waitUntil(() -> server.lastCode("bangding@example.com") != null);
        type(mail, R.id.et_vfcode, server.lastCode("bangding@example.com"));
        click(mail, R.id.btnCertifyNow);
        waitUntil(mail::isFinishing);
        assertEquals("bangding@example.com", server.user("bangding01").email);
        // The settings page shows the mail only once the certify screen's result reaches it.
        shadowOf(s).receiveResult(toMail, shadowOf(mail).getResultCode(), shadowOf(mail).getResultIntent());
        assertEquals("bangding@example.com", text(s, R.id.tv_mail_bind));
    }

    // ---------------------------------------------------------------- real-name check and ID photos

    /** Name and ID number from the settings row: the checks the screen and the server make, then real-name "1". */
    @Test
    public void realNameCheckFromSettings() {
        User u = server.createUser("shiming01", "denglu123", "13822220004");
        // The second user already holds this ID number, so the server refuses it as taken.
        server.createUser("shiming02", "denglu123", "13822220005").idcardnumber = "11010519491231002X";
        login("shiming01", "denglu123");
        ActivityController<Activity_setting> page = Robolectric.buildActivity(Activity_setting.class).setup();
        click(page.get(), R.id.ll_safeset_personcertify);
        Activity_gztCheck check = next(page.get(), Activity_gztCheck.class);
        click(check, R.id.btnSubmit);
        // The ID number is checked before the name.
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        type(check, R.id.etIdCardNo, "110101199003074470");
        click(check, R.id.btnSubmit);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(check, R.id.etRealName, "张三");
        click(check, R.id.btnSubmit);
        // This number passes the device's checks but the server refuses it, so the test waits for
        // the server's toast.
        waitUntil(() -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.etIdCardNo, "11010519491231002X");
        click(check, R.id.btnSubmit);
        waitUntil(() -> "该身份证已被认证".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.etIdCardNo, "110101199003074477");
        click(check, R.id.btnSubmit);
        waitUntil(check::isFinishing);
        assertEquals("身份认证通过", ShadowToast.getTextOfLatestToast());
        assertEquals("1", u.isrealname);
        assertEquals("张三", u.realname);
        // The app's own user object is updated as well as the server record.
        assertEquals("1", ZKBCApplication.getInstance().getP2pUser().getIsrealname());
        page.pause().resume();
        // The 18-character ID keeps its first 4 and last 4 characters with 10 stars between.
        waitUntil(() -> "1101**********4477".equals(text(page.get(), R.id.tv_identity_certificate)));
    }

    /** Front and back photos are both required, uploaded, then submitted: real-name "2" (under review). */
    @Test
    public void idPhotosUploadedAndSubmitted() throws Exception {
        User u = server.createUser("shiming03", "denglu123", "13822220006");
        login("shiming03", "denglu123");
        Activity_iDCertify id = open(Activity_iDCertify.class, null);
        click(id, R.id.btnUPLoad);
        assertEquals("请添加身份证正面图片", ShadowToast.getTextOfLatestToast());
        // Each slot needs a photo before upload: front, then back.
        photo(id, R.id.ivIdPhotoUpload1, "front");
        click(id, R.id.btnUPLoad);
        assertEquals("请添加身份证反面图片", ShadowToast.getTextOfLatestToast());
        photo(id, R.id.ivIdPhotoUpload2, "back");
        click(id, R.id.btnUPLoad);
        waitUntil(() -> "上传成功，平台将在1个工作日内完成认证".equals(hint()));
        // After the upload, real-name "2" shows on both the server and the app's user.
        assertEquals("2", u.isrealname);
        assertEquals("2", ZKBCApplication.getInstance().getP2pUser().getIsrealname());
        // The dialog's negative button closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(id.isFinishing());
    }

    /** A camera answer reaching the screen rebuilt meanwhile keeps its photo; a refused upload gives the screen back. */
    @Test
    public void idPhotoAfterRebuildAndRefusedUpload() throws Exception {
        User u = server.createUser("shiming04", "denglu123", "13822220007");
        login("shiming04", "denglu123");
        // Built through a controller so the screen can be rebuilt with recreate.
        ActivityController<Activity_iDCertify> page = Robolectric.buildActivity(Activity_iDCertify.class).setup();
        click(page.get(), R.id.ivIdPhotoUpload1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        // The camera intent, and so its output path, comes from the screen before the rebuild.
        Intent camera = shadowOf(page.get()).getNextStartedActivity();
        // recreate destroys the screen and builds a new one; from here on page.get() returns the
        // new instance.
        page.recreate();
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "front".getBytes("UTF-8"));
        // Delivered straight to the rebuilt screen with CAMERA_CODE. The later successful upload,
        // which never redoes the front photo, shows that the front slot kept its picture.
        shadowOf(page.get()).callOnActivityResult(Activity_iDCertify.CAMERA_CODE, Activity.RESULT_OK, null);
        Activity_iDCertify id = page.get();
        // An empty string writes an empty file.
        photo(id, R.id.ivIdPhotoUpload2, ""); // an empty picture, which the server refuses
        click(id, R.id.btnUPLoad);
        waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused upload the loading dialog is gone and the screen takes input again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Clears the back slot, since photo() taps the slot expecting it to be empty.
        click(id, R.id.ivDelete2);
        photo(id, R.id.ivIdPhotoUpload2, "back");
        click(id, R.id.btnUPLoad);
        waitUntil(() -> "上传成功，平台将在1个工作日内完成认证".equals(hint()));
        assertEquals("2", u.isrealname);
    }

    // ---------------------------------------------------------------- helpers

    @After
    public void resetTimeAway() {
        // These fields are static, so without this reset the time-away from one test would carry
        // into the next test's screens.
        AppConstants.NotSeenStartTime = 0;
        AppConstants.NotSeenActivivityName = null;
    }

    /**
     * The preferences file where the gesture screen records SetSuccess and isSafeEnter.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("saved_PWD", Context.MODE_PRIVATE);
    }

    private static String wrong(String code) {
        // Returns "111111" unless the code is that, then "222222", so the result always differs
        // from the code.
        return code.equals("111111") ? "222222" : "111111";
    }

    private static Fragment_mine mine(TabHostActivity tabs) {
        // The tab's tag is its title. Idling runs the pending fragment transaction so that
        // findFragmentByTag can find the fragment.
        host(tabs).setCurrentTabByTag("我的账户");
        ShadowLooper.idleMainLooper();
        return (Fragment_mine) tabs.getSupportFragmentManager().findFragmentByTag("我的账户");
    }

    private static String mineText(TabHostActivity tabs, int id) {
        return text(mine(tabs).getView(), id);
    }

    /** Logs in with the 我的账户 tab's form and waits for the account and the gesture set-up it opens. */
    private static TabHostActivity loginOnMineTab(TabHostActivity tabs, String name, String pwd) {
        // Types straight into the fragment's views, because the screen helpers look views up by
        // activity.
        View form = mine(tabs).getView();
        ((EditText) form.findViewById(R.id.et_username)).setText(name);
        ((EditText) form.findViewById(R.id.et_pass)).setText(pwd);
        form.findViewById(R.id.btnLogin).performClick();
        // peek leaves the started gesture screen queued, so the caller's next() can still take it.
        waitUntil(() -> ZKBCApplication.getInstance().isHasLogin() && shadowOf(tabs).peekNextStartedActivity() != null);
        return tabs;
    }

    /** A logged-in user whose gesture A is set, through the 我的账户 login and the set-up screen. */
    private static void setGesture(String name, String pwd) {
        Activity_gesture setup = next(loginOnMineTab(launch().get(), name, pwd), Activity_gesture.class);
        // The first drawing sets the gesture, the second confirms it.
        draw(setup, A);
        draw(setup, A);
        assertTrue(setup.isFinishing());
    }

    /** Taps an empty photo slot, takes the camera choice and answers the camera with a picture file. */
    private static void photo(Activity_iDCertify screen, int slot, String content) throws Exception {
        click(screen, slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        // The camera choice starts an intent whose EXTRA_OUTPUT names the file the screen expects
        // the picture in.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        // receiveResult needs the same intent the screen started, so the screen can match the
        // result to its request.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
