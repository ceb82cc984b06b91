/*
 * Checks the account screens' input rules and their handling of server refusals, running the real
 * activities under Robolectric against the FundServer that AppHost hands out. Each test drives
 * screens through the Screens helpers (start, type, clickAndWait, settle). The two private helpers
 * judge a refusal: the latest toast must hold the expected message, and the screen must have
 * started no other activity. Each test starts logged out with the server taken from AppHost, and
 * the main screen is closed after it.
 */
package com.selrelia.android.tty.account;

import static com.selrelia.android.tty.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.*;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.IDCardUtil;
import com.selrelia.android.tty.view.PasswordSettingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ttyserver.FundServer;

/** The rules the account jobs rest on: the ID check, the input checks, the refusal path. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * A valid ID that idNumberCheck proves passes IDCardUtil; the refusal test opens an account
     * under it.
     */
    static final String ID = "110101199003070011";
    /**
     * No account is opened for this ID here, so the reset screen's ID check must be refused with
     * the no-such-user message.
     */
    static final String OTHER_ID = "310115198512240024";

    /**
     * Set before each test; openAccount seeds it, and lastSmsCode and feedbacks read back what the
     * screens sent to it.
     */
    private FundServer server;

    @After
    public void leave() throws Exception {
        AppHost.closeMain();
    }

    @Before
    public void freshStart() throws Exception {
        // HelperUtils and PersonInfo are reached through getInstance, so their login flag and
        // person data would otherwise carry over from an earlier test.
        Screens.fresh();
        server = AppHost.server();
    }

    /** A refusal: its message shows, the progress dialog closes, the screen stays. */
    @Test
    public void refusalShowsServerMessageClosesDialogAndStays() throws Exception {
        // The account gets password abc12345, so the login below with wrong123 reaches a known
        // user and is refused for the password alone.
        server.openAccount(ID, "张三", "13800000001", "abc12345", null, null, null);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_id_input, ID);
        type(login, R.id.login_password_input, "wrong123");
        login.findViewById(R.id.login_bt_sub).performClick();
        // Waits for the progress dialog the click opened to close, which means the server's reply
        // has been handled before the toast is checked.
        Screens.settle();
        stays(login, "登录密码错误");
        assertFalse(HelperUtils.getInstance().isIs_login_ok());

        RegVerifyPhoneNumActivity phone = start(RegVerifyPhoneNumActivity.class, null);
        type(phone, R.id.edt_phone_number, "13800000001");
        // This number already belongs to the account opened above, so no code may be issued; the
        // null from lastSmsCode proves that.
        clickAndWait(phone, R.id.tv_sendcode);
        stays(phone, "该手机号已注册过天天盈账号，请更换其他手机号");
        assertNull(server.lastSmsCode("13800000001"));
        type(phone, R.id.edt_phone_number, "13900000002");
        clickAndWait(phone, R.id.tv_sendcode);
        String code = server.lastSmsCode("13900000002");
        // Chooses a code that surely differs from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(phone, R.id.edt_smscode, "000000".equals(code) ? "111111" : "000000");
        ((CheckBox) phone.findViewById(R.id.checkbox_agree)).setChecked(true);
        clickAndWait(phone, R.id.btn_next);
        stays(phone, "短信验证码错误");

        // The pswdtype extra chooses the login-password reset flow.
        ResetUserIdCheckActivity idCheck = start(ResetUserIdCheckActivity.class, new Intent().putExtra("pswdtype", "登录密码"));
        type(idCheck, R.id.reset_userid_et, OTHER_ID);
        clickAndWait(idCheck, R.id.reset_userid_next_bt);
        stays(idCheck, "该用户不存在");
    }

    @Test
    public void idNumberCheck() throws Exception {
        assertTrue(IDCardUtil.isIDCard(ID));
        // A lowercase x is accepted as the last character.
        assertTrue(IDCardUtil.isIDCard("11010119900307002x"));
        assertFalse(IDCardUtil.isIDCard("110101199003070012")); // check digit
        assertFalse(IDCardUtil.isIDCard("990101199003070015")); // no such province
        assertFalse(IDCardUtil.isIDCard("110101199002300014")); // 30 February
        assertFalse(IDCardUtil.isIDCard("110101209903070013")); // born in the future
        assertFalse(IDCardUtil.isIDCard("110101188903070013")); // before 1900
        assertFalse(IDCardUtil.isIDCard("11010119900307001"));

        // At screen level, 17 digits get the length message, and 18 digits with a bad check digit
        // get the format message.
        RegUserIdActivity screen = start(RegUserIdActivity.class, null);
        type(screen, R.id.edt_user_name, "李四");
        type(screen, R.id.edt_user_id, "11010119900307001");
        refused(screen, R.id.btn_next, "请输入18位身份证号码");
        type(screen, R.id.edt_user_id, "110101199003070012");
        refused(screen, R.id.btn_next, "输入身份证号有误，请重新输入");
        // A request would open a progress dialog, so no dialog at all means nothing reached the
        // server.
        assertNull(ShadowDialog.getLatestDialog()); // nothing was sent
    }

    /** The screens' password and input checks refuse with their message and send nothing. */
    @Test
    public void passwordAndInputChecksRefuseBeforeSending() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_id_input, "11010119900307001");
        type(login, R.id.login_password_input, "abc12345");
        refused(login, R.id.login_bt_sub, "请输入您的18位身份证号");
        type(login, R.id.login_id_input, ID);
        type(login, R.id.login_password_input, "");
        refused(login, R.id.login_bt_sub, "请输入登录密码");

        RegUserPwdSettingActivity register = start(RegUserPwdSettingActivity.class, null);
        // Each row holds a password, its confirmation and the expected toast: 5 and 9 characters
        // fall outside 6 to 8, Chinese characters fail the format check, and a differing last
        // character fails the match.
        String[][] passwords = {{"abc12", "abc12", "登录密码长度为6-8个字符"}, {"abc123456", "abc123456", "登录密码长度为6-8个字符"},
                {"密码abcd", "密码abcd", "密码格式错误"}, {"abc12345", "abc12346", "两次密码设置不一致，请重新设置"}};
        // The same screen is reused, and each row overwrites both fields before the click.
        for (String[] p : passwords) {
            type(register, R.id.edt_password, p[0]);
            type(register, R.id.edt_password_confirm, p[1]);
            refused(register, R.id.btn_next, p[2]);
        }

        // Each row holds a password type, a new password and the expected toast: login passwords
        // allow 6 to 8 characters, trade passwords 6 to 16, so 17 characters fail, and a space is
        // refused for either type.
        String[][] resets = {{"登录密码", "abc123456", "请输入6到8位登录密码"}, {"登录密码", "abc 1234", "密码不能有空格，请确认"},
                {"交易密码", "abc12", "请输入6到16位交易密码"}, {"交易密码", "abcdefgh12345678X", "请输入6到16位交易密码"},
                {"交易密码", "abc 12345", "密码不能有空格，请确认"}};
        for (String[] r : resets) {
            // A new screen is built for each row because the password type arrives with the start
            // intent.
            ResetNewPswdActivity reset = start(ResetNewPswdActivity.class, new Intent()
                    .putExtra("pswdtype", r[0]).putExtra("UserId", ID).putExtra("UserIdInternal", "6000060000000001"));
            ((PasswordSettingBar) reset.findViewById(R.id.reset_newpswd_bar)).getEdittext().setText(r[1]);
            refused(reset, R.id.reset_newpswd_bt, r[2]);
        }

        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        type(feedback, R.id.fb_advice, "好用");
        // Two characters are below the minimum of three; the next text has exactly three and
        // passes, so the phone check is reached.
        refused(feedback, R.id.fb_send, "请至少输入3个字");
        type(feedback, R.id.fb_advice, "很好用");
        // Ten digits are one short of a mobile number.
        type(feedback, R.id.fb_tel, "1380000000");
        refused(feedback, R.id.fb_send, "请输入正确的手机号码");

        // Lets any posted work run, so a request started late would still leave a dialog or a
        // feedback behind.
        AppHost.runFor(300);
        assertNull(ShadowDialog.getLatestDialog()); // no request was started
        assertTrue(server.feedbacks().isEmpty());
    }

    /**
     * Checks right after the click without settle, since a refusal must come before any request.
     */
    private static void refused(Activity screen, int button, String message) {
        screen.findViewById(button).performClick();
        stays(screen, message);
    }

    private static void stays(Activity screen, String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Null means the screen started nothing; reading it also takes the intent off the shadow's
        // queue.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
