/*
 * Drives the app's account screens under Robolectric by launching or logging in through AppHost,
 * clicking views and entering text as a user would, and following the activities each step starts.
 * Each test then checks what the screens show and what FundServer recorded. Before each test
 * Screens.fresh runs and AppHost.server gives a new server. After each test AppHost.closeMain
 * closes the main screen, so its requests and the singleton fragments it holds do not reach the
 * next test.
 */
package com.selrelia.android.tty.account;

import static com.selrelia.android.tty.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.selrelia.android.tty.AppHost;
import com.selrelia.android.tty.activity.*;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.view.PasswordSettingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ttyserver.FundServer;

/** The update check and the account jobs, each run from the main screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The tests that log in share this ID number. Later tests assert it as the birthday
     * 1990-03-07, the sex 男 and the masked form 1101**********0011.
     */
    static final String ID = "110101199003070011";

    /**
     * AppHost.server stops the previous server, so accounts opened in one test never exist in
     * another.
     */
    private FundServer server;

    @After
    public void leave() throws Exception {
        // This has to run after every test: the next launch can only show the fragments once the
        // old main screen has let them go.
        AppHost.closeMain();
    }

    @Before
    public void freshStart() throws Exception {
        Screens.fresh();
        server = AppHost.server();
    }

    /** Optional update at start (upgrade/cancel → download page), else the toast, forced one from the drawer (OK only, closes the app). */
    @Test
    public void updateCheckAtStartAndFromDrawer() throws Exception {
        // The app is at 2.1.1 (see aboutPageShowsVersion). In this test, a newer first version
        // with 2.0.0 as the second gives an optional dialog, while 2.5.0 as the second gives a
        // forced one.
        server.setLatestVersion("2.2.0", "2.0.0", "修复已知问题");
        MainActivity main = AppHost.launch();
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("软件升级至 v2.2.0版本", shadowOf(optional).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(optional).getMessage().toString());
        // The cancel button is visible here, whereas the forced dialog below hides it.
        assertEquals(View.VISIBLE, optional.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Once a newer version is known, the drawer's version row shows the update reminder.
        assertEquals(main.getString(R.string.checkRemindYes), text(main, R.id.set_VersionCheckedTv));
        optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = next(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The upgrade button opens the server's /app/download path as an ACTION_VIEW intent.
        assertEquals(NetworkManager.SERVER + "/app/download", download.getDataString());

        // With the same version as the app, the drawer check ends in a toast instead of a dialog.
        server.setLatestVersion("2.1.1", "2.0.0", "");
        main.findViewById(R.id.set_checkLinearLyt).performClick();
        AppHost.waitFor(() -> "您的版本已是最新".equals(ShadowToast.getTextOfLatestToast()), 10000);

        server.setLatestVersion("3.0.0", "2.5.0", "必须升级");
        main.findViewById(R.id.set_checkLinearLyt).performClick();
        // The optional dialog stays the latest one until the forced dialog appears, so the test
        // waits for a different dialog object.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != optional, 10000);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, next(main).getAction());
        assertTrue(main.isFinishing()); // a forced update closes the app
    }

    /** Log in from the drawer → main screen on My TTY with the account rows; from a buy → Subscribe. */
    @Test
    public void loginReturnsToMainOrGoesOnToSubscribe() throws Exception {
        // A trade password also opens a card with the account, and the drawer then shows the
        // trade-password reset row.
        MainActivity main = AppHost.logIn(ID, "abc12345", "135790");
        assertTrue(((RadioButton) main.findViewById(R.id.main_myTtyRdo)).isChecked());
        assertEquals(main.getString(R.string.userinfoTitle), text(main, R.id.set_userNameTv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.set_resetTradePswdRl).getVisibility());

        // With intent_flag 12 and a fund code, LoginActivity goes on to SubscribeActivity for that
        // fund instead of back to the main screen.
        Intent buy = new Intent().putExtra("intent_flag", 12).putExtra("fund_code", "000001");
        LoginActivity login = start(LoginActivity.class, buy);
        assertEquals(ID, text(login, R.id.login_id_input)); // remembered from the last login
        type(login, R.id.login_password_input, "abc12345");
        login.findViewById(R.id.login_bt_sub).performClick();
        Intent subscribe = next(login);
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("000001", subscribe.getStringExtra("fund_code"));
    }

    /** Register: phone + SMS code + agreements → name and ID → password twice → account on the server, logged in → bind card. */
    @Test
    public void registerOpensAccountAndLogsIn() throws Exception {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.set_loginLinearLyt).performClick();
        LoginActivity login = open(LoginActivity.class, main);
        login.findViewById(R.id.login_register_bt).performClick();
        RegVerifyPhoneNumActivity phone = open(RegVerifyPhoneNumActivity.class, login);
        type(phone, R.id.edt_phone_number, "13900000002");
        // The SMS code is read from the server, and the button then counts down, ending in 秒后重发.
        clickAndWait(phone, R.id.tv_sendcode);
        assertNotNull(server.lastSmsCode("13900000002"));
        assertTrue(text(phone, R.id.tv_sendcode).endsWith("秒后重发"));

        // The second agreement link opens protocol_2.html from the app's assets in a WebView.
        phone.findViewById(R.id.tv_phone_number_pro2).performClick();
        RegisterProtocolActivity protocol = open(RegisterProtocolActivity.class, phone);
        assertEquals("file:///android_asset/protocol_2.html",
                shadowOf((WebView) protocol.findViewById(R.id.protocol_wv)).getLastLoadedUrl());

        // The code and the agreement box are both set before Next is clicked.
        type(phone, R.id.edt_smscode, server.lastSmsCode("13900000002"));
        ((CheckBox) phone.findViewById(R.id.checkbox_agree)).setChecked(true);
        clickAndWait(phone, R.id.btn_next);
        RegUserIdActivity id = open(RegUserIdActivity.class, phone);
        type(id, R.id.edt_user_name, "李四");
        type(id, R.id.edt_user_id, "310115198512240024");
        clickAndWait(id, R.id.btn_next);
        RegUserPwdSettingActivity pwd = open(RegUserPwdSettingActivity.class, id);
        type(pwd, R.id.edt_password, "pass1234");
        type(pwd, R.id.edt_password_confirm, "pass1234");
        clickAndWait(pwd, R.id.btn_next);
        RegisterResultActivity result = open(RegisterResultActivity.class, pwd);

        // Registration leaves an account under the new ID and the app logged in, and it finishes
        // LoginActivity and the earlier registration screens.
        assertNotNull(server.userId("310115198512240024"));
        assertTrue(HelperUtils.getInstance().isIs_login_ok());
        assertTrue(login.isFinishing() && phone.isFinishing() && id.isFinishing());
        result.findViewById(R.id.btn_bind_card).performClick();
        Intent bind = next(result);
        assertEquals(BindBankCardActivity.class.getName(), bind.getComponent().getClassName());
        // bind, buy, 完成: the main screen, last seen logged out, shows the logged-in drawer
        new android.app.Instrumentation().callActivityOnNewIntent(main, new Intent().putExtra("success", true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.set_resetPersonData).getVisibility());
    }

    /** The drawer's two reset rows: ID → SMS code → new password → success; both new passwords work. */
    @Test
    public void resetLoginAndTradePassword() throws Exception {
        MainActivity main = AppHost.logIn(ID, "abc12345", "135790");
        // Both resets go through the same four screens; only the row, the password word in the
        // success message and the new password differ.
        resetPassword(main, R.id.set_resetLoginPswdRl, "登录密码", "new12345");
        resetPassword(main, R.id.set_resetTradePswdRl, "交易密码", "24681357");

        // With a null intent, the ID comes from the last login, so only the new password is
        // entered.
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_password_input, "new12345");
        login.findViewById(R.id.login_bt_sub).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // the new trade password confirms a buy, as SubscribeActivity hands it on
        SubscribeConfirmActivity buy = start(SubscribeConfirmActivity.class, new Intent(main, SubscribeConfirmActivity.class)
                .putExtra("fund_code", "570101").putExtra("subscribe_amt", "100.00"));
        // Either balance being filled shows that the screen's account data has arrived before the
        // password is entered.
        AppHost.waitFor(() -> text(buy, R.id.tv_subfirm_availInt).length() + text(buy, R.id.tv_subfirm_bankInt).length() > 0, 10000);
        type(buy, R.id.edt_subfirm_pwd, "24681357");
        buy.findViewById(R.id.btn_subfirm_confirm).performClick();
        assertEquals(SuccessActivity.class.getName(), next(buy).getComponent().getClassName());
        // The 100.00 buy is recorded on the server as this user's shares in fund 570101.
        assertEquals("100.00", server.shares(server.userId(ID), "570101"));
    }

    /**
     * The same chain serves both reset rows: an ID check, the SMS code read from the server, the
     * new password and the success page. On the success page, the result button finishes all four
     * screens.
     */
    private void resetPassword(MainActivity main, int row, String type, String password) throws Exception {
        main.findViewById(row).performClick();
        ResetUserIdCheckActivity idCheck = open(ResetUserIdCheckActivity.class, main);
        type(idCheck, R.id.reset_userid_et, ID);
        clickAndWait(idCheck, R.id.reset_userid_next_bt);
        ResetPhoneCheckActivity phone = open(ResetPhoneCheckActivity.class, idCheck);
        // The masked mobile keeps the first three and last four digits of the number the account
        // was opened with.
        assertEquals("138****0001", text(phone, R.id.reset_tel_number));
        Screens.settle(); // the code is sent as the screen opens
        type(phone, R.id.reset_identifyingcode_number, server.lastSmsCode("13800000001"));
        clickAndWait(phone, R.id.reset_tell_nextbt);
        ResetNewPswdActivity newPassword = open(ResetNewPswdActivity.class, phone);
        ((PasswordSettingBar) newPassword.findViewById(R.id.reset_newpswd_bar)).getEdittext().setText(password);
        clickAndWait(newPassword, R.id.reset_newpswd_bt);
        ResetSuccessActivity success = open(ResetSuccessActivity.class, newPassword);
        // The success message differs only by the password word, 登录密码 or 交易密码.
        assertEquals(type + "重置成功！", text(success, R.id.reset_result_message));
        success.findViewById(R.id.reset_result_bt).performClick();
        assertTrue(idCheck.isFinishing() && phone.isFinishing() && newPassword.isFinishing() && success.isFinishing());
    }

    /** Account info from the login; the questionnaire, with a step back, submits and the new risk type shows. */
    @Test
    public void accountInfoAndRiskQuestionnaire() throws Exception {
        MainActivity main = AppHost.logIn(ID, "abc12345", "135790");
        main.findViewById(R.id.set_loginLinearLyt).performClick();
        PersonInfoActivity info = open(PersonInfoActivity.class, main);
        assertEquals("张三", text(info, R.id.pi_name_tv));
        // The masked ID keeps only the first four and last four digits, and the card number keeps
        // the same ends.
        assertEquals("1101**********0011", text(info, R.id.pi_id_tv));
        assertEquals("138****0001", text(info, R.id.pi_mobilenum_tv));
        // 保守型 is the account's risk type before the questionnaire is taken.
        assertEquals("保守型", text(info, R.id.pi_risk_rating_tv));
        assertEquals("中国工商银行", text(info, R.id.pi_bankname_tv));
        assertEquals("6222***********0001", text(info, R.id.pi_bankcard_tv));

        info.findViewById(R.id.re_risk_rating_tv).performClick();
        RiskLevelActivity risk = open(RiskLevelActivity.class, info);
        ListView answers = (ListView) risk.findViewById(R.id.lv_rl_questioncontent);
        // The questions load from the server; four answers mean the first question is ready.
        AppHost.waitFor(() -> answers.getAdapter().getCount() == 4, 10000);
        assertEquals("1.您的年龄是？", text(risk, R.id.tv_rl_question));
        answers.performItemClick(null, 3, 3); // D (4 points), then taken back
        assertTrue(text(risk, R.id.tv_rl_question).startsWith("2."));
        risk.findViewById(R.id.btn_rl_last_bt).performClick();
        assertTrue(text(risk, R.id.tv_rl_question).startsWith("1."));
        // After the step back, five A answers cover all five questions and lead on to the result
        // screen.
        for (int i = 0; i < 5; i++) {
            answers.performItemClick(null, 0, 0); // A: 5 points in all → 01
        }
        RiskLevelResultActivity result = open(RiskLevelResultActivity.class, risk);
        assertEquals("安逸型", text(result, R.id.tv_risk_type));
        // The server stores the result as level 01, and the info screen shows 安逸型 once the result
        // screen's intent is handed back.
        assertEquals("01", server.riskLevel(server.userId(ID)));
        result.findViewById(R.id.btn_risklevel_complete).performClick();
        back(info, next(result));
        assertEquals("安逸型", text(info, R.id.pi_risk_rating_tv));
    }

    /** Personal data loaded, edited with the pickers and the province/city screen, saved and loaded again. */
    @Test
    public void personalDataEditedSavedAndShownAgain() throws Exception {
        // No trade password means no card; the personal data screens work without one.
        MainActivity main = AppHost.logIn(ID, "abc12345", null);
        main.findViewById(R.id.set_resetPersonData).performClick();
        PersonDataActivity data = open(PersonDataActivity.class, main);
        AppHost.waitFor(() -> "1990-03-07".equals(text(data, R.id.tv_persondata_birthday)), 10000);
        assertEquals("男", text(data, R.id.tv_persondata_sex)); // from the ID number

        // The same view is clicked once before editing and again with clickAndWait at the end to
        // save.
        data.findViewById(R.id.tv_persondata_edit_save).performClick();
        data.findViewById(R.id.lyt_persondata_marriage).performClick();
        // Item 1 of each list is 已婚 and 大学本科, which are checked after the reload.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        data.findViewById(R.id.lyt_persondata_education).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        data.findViewById(R.id.lyt_persondata_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, shown later as 1991-05-06.
        date.updateDate(1991, 4, 6);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        data.findViewById(R.id.lyt_persondata_prvince_city).performClick();
        PersonDataAddressActivity place = open(PersonDataAddressActivity.class, data);
        ExpandableListView provinces = (ExpandableListView) place.findViewById(R.id.persondata_address_addresslist);
        provinces.expandGroup(18); // 广东
        // With only 广东 expanded, groups 0 to 17 take rows 0 to 17, 广东 is row 18, its first city is
        // row 19 and its second city is row 20.
        provinces.performItemClick(null, 18 + 1 + 1, 0); // its second city, 深圳
        back(data, next(place));
        type(data, R.id.edt_persondata_company_name, "深圳某科技公司");
        type(data, R.id.edt_persondata_address, "南山区科技园1号");
        // This click saves, and the screen is opened again afterwards.
        clickAndWait(data, R.id.tv_persondata_edit_save);

        main.findViewById(R.id.set_resetPersonData).performClick();
        PersonDataActivity again = open(PersonDataActivity.class, main);
        // Reopened from the drawer, the screen loads the data again, so the asserts check what was
        // saved.
        AppHost.waitFor(() -> "1991-05-06".equals(text(again, R.id.tv_persondata_birthday)), 10000);
        assertEquals("已婚", text(again, R.id.tv_persondata_marriage));
        assertEquals("大学本科", text(again, R.id.tv_persondata_education));
        assertEquals("广东 深圳", text(again, R.id.tv_persondata_prvince_city));
        assertEquals("深圳某科技公司", text(again, R.id.edt_persondata_company_name));
        assertEquals("南山区科技园1号", text(again, R.id.edt_persondata_address));
    }

    /** Feedback: the message and mobile reach the server, the thanks page shows. */
    @Test
    public void feedbackReachesServer() throws Exception {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.set_feedbackLinearLyt).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class, main);
        // The space in the typed message is gone in what the server receives, as the assert on
        // comment shows.
        type(feedback, R.id.fb_advice, "希望增加 定投功能");
        type(feedback, R.id.fb_tel, "13800000009");
        feedback.findViewById(R.id.fb_send).performClick();
        FeedbackSucActivity thanks = open(FeedbackSucActivity.class, feedback);
        // The thanks page is checked first, and the server may receive the feedback later, so
        // waitFor polls for it.
        assertTrue(AppHost.visibleTexts(thanks.getWindow().getDecorView()).contains("感谢您的反馈"));
        AppHost.waitFor(() -> server.feedbacks().size() == 1, 10000);
        Map<String, String> sent = server.feedbacks().get(0);
        assertEquals("希望增加定投功能", sent.get("comment"));
        assertEquals("13800000009", sent.get("contact"));
    }

    /** The about page shows the app's version. */
    @Test
    public void aboutPageShowsVersion() throws Exception {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.set_aboutLinearLyt).performClick();
        AboutTTYActivity about = open(AboutTTYActivity.class, main);
        // The about page shows the app version in a view with the id set_VersionCheckedTv; 2.1.1
        // is also the version the update check compares against.
        assertEquals("2.1.1", text(about, R.id.set_VersionCheckedTv));
    }
}
