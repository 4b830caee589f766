/*
 * Tests account flows end to end on real screens: registering, logging in from the 我的账户 form and
 * from the login screen, QQ and Weibo sign-in, resetting a forgotten password and changing a known
 * one, and screens that stay usable after failed requests. Each test creates its users on `server`
 * and reads sent SMS codes from it. It then types into fields and clicks views, and waits for
 * hints, toasts or screen starts. The checks made on the device assert straight after the click,
 * while the server's answers are awaited with waitUntil. Some test steps rely on helpers that
 * leave started intents queued, so the next screen can be taken from the screen that launched it.
 */
package com.dorrobex.A6988478760380.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dorrobex.A6988478760380.AppTestBase;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.equwei.quweilicai.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Register, log in (form, login screen, QQ/Weibo), forgotten and changed login password. */
public class AccountLoginTest extends AppTestBase {

    @Test
    public void registerLogsInAndSetsUpTheGestureThenTheTabBarIsWhole() {
        // The tab screen's home requests settle before 我的账户 is opened, so their answers cannot
        // land during the registration.
        TabHostActivity tabs = mineTab(launch().get());
        click(tabs, R.id.tv_register);
        Activity_register reg = next(tabs, Activity_register.class);
        fillRegister(reg, "alice1", "13800000001", null);
        click(reg, R.id.btn_next);
        waitUntil(() -> "您已经成功注册趣味理财".equals(hint()));
        // A plain registration carries no third-party token, so the new user has no union entries.
        assertTrue(server.user("alice1").unions.isEmpty());
        assertEquals("alice1", ZKBCApplication.getInstance().getP2pUser().getLoginname());
        // The negative button of the success dialog continues to the gesture set-up, not back to
        // the form.
        press(DialogInterface.BUTTON_NEGATIVE);
        Activity_gesture gesture = next(reg, Activity_gesture.class);
        // The same four-point pattern is drawn twice, once to enter it and once to confirm it,
        // after which the gesture screen starts TabHostActivity.
        draw(gesture, 0, 1, 2, 5);
        draw(gesture, 0, 1, 2, 5);
        // the registered user (role 1) comes back to the whole tab bar, on 我的账户
        TabHostActivity home = next(gesture, TabHostActivity.class);
        assertEquals(5, host(home).getTabWidget().getTabCount());
        assertEquals("我的账户", host(home).getCurrentTabTag());
        waitUntil(() -> home.findViewById(R.id.account_layout).getVisibility() == View.VISIBLE);
        assertEquals("alice1", text(home, R.id.tv_username_invester));
    }

    @Test
    public void registerRefusesATakenPhoneAWrongCodeAndEmptyFields() {
        server.createUser("taken1", "secret1", "13800000002");
        Activity_register reg = open(Activity_register.class, new Intent());
        type(reg, R.id.et_phone, "13800000002");
        click(reg, R.id.btn_vfcode);
        waitUntil(() -> "该手机号已注册过".equals(hint()));
        // After the taken-phone refusal the code button stays clickable, so the user can try
        // another number.
        assertTrue(reg.findViewById(R.id.btn_vfcode).isClickable());
        fillRegister(reg, "bobby1", "13800000003", "");
        click(reg, R.id.btn_next);
        // This is asserted without waiting, so the empty-code check runs on the screen before any
        // request is sent.
        assertEquals("验证码不能为空", hint());
        type(reg, R.id.et_vfcode, "000000");
        type(reg, R.id.et_pass_confirm, "other12");
        click(reg, R.id.btn_next);
        // A mismatched confirmation is likewise refused on the screen; only the wrong code further
        // on needs the server.
        assertEquals("确认密码与密码应一致", hint());
        type(reg, R.id.et_pass_confirm, "secret1");
        click(reg, R.id.btn_next);
        waitUntil(() -> "验证码错误".equals(hint()));
        // The refused registration must create no user.
        assertNull(server.user("bobby1"));
    }

    @Test
    public void logInFromTheMineTabAndFromTheLoginScreenWhereverItIsOpened() {
        server.createUser("carol1", "secret1", "13800000004").balance = new BigDecimal("1234.50");
        server.user("carol1").isrealname = "1";
        TabHostActivity tabs = mineTab(launch().get());
        formLogin(tabs, "carol1", "wrong12");
        waitUntil(() -> "登录用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed login the account panel stays hidden.
        assertEquals(View.GONE, tabs.findViewById(R.id.account_layout).getVisibility());
        formLogin(tabs, "carol1", "secret1");
        waitUntil(() -> text(tabs, R.id.tv_fragment_mine_account_money).equals("1234.50"));
        assertEquals("carol1", text(tabs, R.id.tv_username_invester));

        // the login screen opened without the loginFlag extra (from the register screen's 登录 button)
        ZKBCApplication.getInstance().clearSession();
        ActivityController<TabHostActivity> controller = launch();
        TabHostActivity again = mineTab(controller.get());
        click(again, R.id.tv_register);
        Activity_register reg = next(again, Activity_register.class);
        // The register screen's menu button leads to the login screen; there the successful login
        // ends with result 1003 and loginFlag "0", and does not open the tabs.
        click(reg, R.id.btn_menu);
        Activity_login login = next(reg, Activity_login.class);
        type(login, R.id.et_username, "carol1");
        type(login, R.id.et_pass, "secret1");
        click(login, R.id.btnLogin);
        waitUntil(login::isFinishing);
        assertEquals(1003, shadowOf(login).getResultCode());
        assertEquals("0", shadowOf(login).getResultIntent().getStringExtra("loginFlag"));
        reg.finish();
        // Pausing and resuming the tab activity brings 我的账户 back into view, and the wait shows the
        // resumed tab has picked up the new session's balance.
        controller.pause().resume(); // back on the 我的账户 tab
        waitUntil(() -> text(again, R.id.tv_fragment_mine_account_money).equals("1234.50"));
        assertEquals("carol1", text(again, R.id.tv_username_invester));
    }

    @Test
    public void qqAndWeiboLogInWhenKnownAndBindOrRegisterWhenNot() {
        server.createUser("dave01", "secret1", "13800000005");
        // Activity_login: an unknown QQ id (an ordinary failure) opens the register screen with the token, and logs nobody in
        Activity_login first = open(Activity_login.class, new Intent());
        click(first, R.id.iv_login_qq);
        started(first);
        assertEquals("该账号尚未绑定用户", ShadowToast.getTextOfLatestToast());
        Intent toRegister = shadowOf(first).getNextStartedActivity();
        assertEquals(Activity_register.class.getName(), toRegister.getComponent().getClassName());
        // tokenType 0 marks the QQ token passed on to registration.
        assertEquals(0, toRegister.getIntExtra("tokenType", -1));

        // 我的账户: unknown QQ id -> bind screen -> register with it
        TabHostActivity tabs = mineTab(launch().get());
        click(tabs, R.id.iv_login_qq);
        started(tabs);
        // The bind screen is built from the intent the tab screen left queued.
        Activity_thirdLoginOrRegister third = open(Activity_thirdLoginOrRegister.class, shadowOf(tabs).getNextStartedActivity());
        click(third, R.id.tv_register);
        Activity_register reg = next(third, Activity_register.class);
        fillRegister(reg, "erin01", "13800000006", null);
        click(reg, R.id.btn_next);
        waitUntil(() -> "您已经成功注册趣味理财".equals(hint()));
        // A union entry is a two-character prefix followed by the token, so substring(2) must give
        // back the access token handed to the register screen.
        assertEquals(toRegister.getStringExtra("accessToken"), server.user("erin01").unions.iterator().next().substring(2));

        // 我的账户: unknown Weibo id -> bind screen -> bound to an existing account
        click(tabs, R.id.iv_login_sinaweibo);
        started(tabs);
        Activity_thirdLoginOrRegister bind = open(Activity_thirdLoginOrRegister.class, shadowOf(tabs).getNextStartedActivity());
        type(bind, R.id.et_username, "dave01");
        type(bind, R.id.et_pass, "wrong12");
        click(bind, R.id.btnLogin);
        waitUntil(() -> "登录用户名或者密码错误".equals(hint()));
        type(bind, R.id.et_pass, "secret1");
        click(bind, R.id.btnLogin);
        waitUntil(bind::isFinishing);
        // Binding through Weibo stores a union that starts with "1:".
        assertTrue(server.user("dave01").unions.iterator().next().startsWith("1:"));
        assertEquals("dave01", ZKBCApplication.getInstance().getP2pUser().getLoginname());

        // Activity_login: the known QQ id logs in
        Activity_login known = open(Activity_login.class, new Intent());
        click(known, R.id.iv_login_qq);
        waitUntil(known::isFinishing);
        assertEquals(1003, shadowOf(known).getResultCode());
        assertEquals("erin01", ZKBCApplication.getInstance().getP2pUser().getLoginname());
        // The known QQ id logs erin01 in with no 请先登录 toast, and the earlier login screen is left
        // open.
        assertFalse(ShadowToast.showedToast("请先登录"));
        assertFalse(first.isFinishing());
    }

    @Test
    public void forgottenLoginPasswordIsResetWithTheCodeSent() {
        server.createUser("frank1", "secret1", "13800000007");
        TabHostActivity tabs = mineTab(launch().get());
        click(tabs, R.id.tv_forget);
        Activity_findPassWord find = next(tabs, Activity_findPassWord.class);
        type(find, R.id.et_phone, "13900000000");
        click(find, R.id.bt_next);
        // A phone with no account is refused before any code is sent.
        waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.et_phone, "13800000007");
        click(find, R.id.bt_next);
        started(find);
        Activity_findPassWordCertify certify = next(find, Activity_findPassWordCertify.class);
        click(certify, R.id.bt_next);
        assertEquals("验证码不能为空", hint());
        String code = server.lastCode("13800000007");
        // This picks a code sure to differ from the real one: if the sent code is "000000" it
        // types "111111", otherwise "000000".
        type(certify, R.id.et_certify_code, code.equals("000000") ? "111111" : "000000");
        type(certify, R.id.et_newpw, "newpas1");
        type(certify, R.id.et_newpw_confirm, "newpas2");
        click(certify, R.id.bt_next);
        // The new-password mismatch is refused on the screen, so no wait is needed.
        assertEquals("新密码和确认密码必须一致", hint());
        type(certify, R.id.et_newpw_confirm, "newpas1");
        click(certify, R.id.bt_next);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(certify, R.id.et_certify_code, code);
        click(certify, R.id.bt_next);
        started(certify);
        Activity_login login = next(certify, Activity_login.class);
        type(login, R.id.et_username, "frank1");
        type(login, R.id.et_pass, "secret1");
        click(login, R.id.btnLogin);
        // After the reset the old password no longer logs in.
        waitUntil(() -> "登录用户名或者密码错误".equals(hint()));
        type(login, R.id.et_pass, "newpas1");
        click(login, R.id.btnLogin);
        waitUntil(login::isFinishing);
        assertEquals("frank1", ZKBCApplication.getInstance().getP2pUser().getLoginname());
    }

    @Test
    public void changedLoginPasswordEndsTheSessionAndTheNewOneLogsIn() {
        server.createUser("grace1", "secret1", "13800000008").isrealname = "1";
        TabHostActivity tabs = mineTab(launch().get());
        formLogin(tabs, "grace1", "secret1");
        waitUntil(() -> text(tabs, R.id.tv_fragment_mine_account_money).equals("0.00"));
        // This takes the queued gesture set-up start off the queue so that it is not the start
        // taken next.
        shadowOf(tabs).getNextStartedActivity(); // the gesture set-up
        click(tabs, R.id.tvSetAccount);
        Activity_setting setting = next(tabs, Activity_setting.class);
        settled();
        click(setting, R.id.ll_safeset_loginpwd);
        Activity_resetPassword2 change = next(setting, Activity_resetPassword2.class);
        type(change, R.id.et_password_before, "secret1");
        type(change, R.id.et_password_new, "secret1");
        type(change, R.id.et_password_new2, "secret1");
        click(change, R.id.bt_complete);
        // Identical old and new passwords are refused on the screen; a wrong old password is
        // refused by the server further on.
        assertEquals("新密码和旧密码不能相同", hint());
        type(change, R.id.et_password_before, "wrong12");
        type(change, R.id.et_password_new, "newpas1");
        type(change, R.id.et_password_new2, "newpas1");
        click(change, R.id.bt_complete);
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.et_password_before, "secret1");
        click(change, R.id.bt_complete);
        waitUntil(() -> "密码修改成功".equals(hint()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the change ends the session, so no user remains, and the screen starts a
        // fresh tab activity.
        assertNull(ZKBCApplication.getInstance().getP2pUser());
        TabHostActivity fresh = mineTab(next(change, TabHostActivity.class));
        formLogin(fresh, "grace1", "secret1");
        // The new password is the only one that logs in afterwards.
        waitUntil(() -> "登录用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
        formLogin(fresh, "grace1", "newpas1");
        waitUntil(() -> fresh.findViewById(R.id.account_layout).getVisibility() == View.VISIBLE);
        assertEquals("grace1", text(fresh, R.id.tv_username_invester));
    }

    /** Out of the server's reach a sign-in goes on to register for its own platform; a refused code request gives its button back. */
    @Test
    public void aFailedRequestLeavesEachScreenUsable() throws Exception {
        // The real host is kept so that the loop further on can build a wrong path from it.
        String host = CommonUtil.getValue("urlHost");
        TabHostActivity tabs = mineTab(launch().get());
        Activity_register reg = open(Activity_register.class, new Intent());
        type(reg, R.id.et_phone, "13800000009");
        setting("urlHost", "http://127.0.0.1:1/app/");
        click(tabs, R.id.iv_login_sinaweibo);
        settled();
        // The Weibo sign-in gets no answer and still goes on to registration, with tokenType 1.
        assertEquals(1, next(tabs, Activity_register.class).getIntent().getIntExtra("tokenType", -1)); // 1 微博
        // The first host gives no answer and the second answers an unknown request; after each,
        // the code button must be clickable again.
        for (String h : new String[] {"http://127.0.0.1:1/app/", host + "x/"}) { // no answer, then "未知的请求" (-1)
            setting("urlHost", h);
            click(reg, R.id.btn_vfcode);
            settled();
            assertTrue(reg.findViewById(R.id.btn_vfcode).isClickable());
        }
    }

    /** Opens the 我的账户 tab once the home tab's requests have answered. */
    private static TabHostActivity mineTab(TabHostActivity tabs) {
        // Settling first lets the home tab's answers arrive before the tab switch.
        settled();
        host(tabs).setCurrentTabByTag("我的账户");
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    private static void formLogin(TabHostActivity tabs, String name, String password) {
        type(tabs, R.id.et_username, name);
        type(tabs, R.id.et_pass, password);
        click(tabs, R.id.btnLogin);
    }

    /** Waits until the screen has started another one (after its request answered) and returns that intent, left queued. */
    private static Intent started(Activity from) {
        // Peeking, not taking, leaves the intent queued for next() or getNextStartedActivity.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button press posted, such as a screen start.
        ShadowLooper.idleMainLooper();
    }

    /** Fills the register form; a null code asks the stand-in for one and takes it from its outbox. */
    private void fillRegister(Activity_register reg, String name, String phone, String code) {
        type(reg, R.id.et_phone, phone);
        // With a null code the real code is requested, its success hint is awaited, and the code
        // is then read from the server; an empty string is typed as given, to test the empty-code
        // check.
        if (code == null) {
            click(reg, R.id.btn_vfcode);
            waitUntil(() -> "短信验证码发送成功，请注意查收".equals(hint()));
            code = server.lastCode(phone);
        }
        type(reg, R.id.et_vfcode, code);
        type(reg, R.id.et_username, name);
        type(reg, R.id.et_pass, "secret1");
        type(reg, R.id.et_pass_confirm, "secret1");
    }
}
