package com.selrelia.android.tty.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrelia.android.tty.AppHost;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ttyserver.FundServer;

/** TEMPORARY check by LAYOUTS-ACCOUNT; removed after use. */
@RunWith(RobolectricTestRunner.class)
public class LayAccTmpCheckTest {

    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int[] ids = {R.layout.activity_main, R.layout.layout_set, R.layout.activity_login,
            R.layout.activity_reg_verify_phone_num, R.layout.activity_reg_user_id, R.layout.activity_reg_user_pwd_setting,
            R.layout.register_result, R.layout.register_bank_address, R.layout.register_bank_address_item,
            R.layout.register_bank_address_city_item, R.layout.reset_userid_check, R.layout.reset_phone_check,
            R.layout.reset_newpswd, R.layout.reset_result, R.layout.activity_person_info, R.layout.activity_persondata,
            R.layout.activity_persondata_title, R.layout.activity_persondata_address, R.layout.item_persondata_group_province,
            R.layout.item_persondata_child_city, R.layout.activity_feedback, R.layout.activity_risklevel,
            R.layout.item_risklevel_lv, R.layout.activity_risklevel_result};
        for (int id : ids) {
            View v = LayoutInflater.from(a).inflate(id, null);
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 720, 1280);
        }
        System.out.println("LAYACC inflated " + ids.length);
        Intent bi = new Intent(a, RegisterAddressActivity.class);
        RegisterAddressActivity ra = Robolectric.buildActivity(RegisterAddressActivity.class, bi).setup().get();
        android.widget.ExpandableListView el = (android.widget.ExpandableListView) ra.findViewById(R.id.register_bankaddress_addresslist);
        el.expandGroup(2);
        View g = el.getExpandableListAdapter().getGroupView(2, true, null, el);
        View c = el.getExpandableListAdapter().getChildView(2, 0, false, null, el);
        System.out.println("LAYACC REGADDR child " + ((android.widget.TextView) c.findViewById(R.id.register_address_city_textview)).getText());
        ra.onChildClick(el, c, 2, 0, 0);
        System.out.println("LAYACC REGADDR result " + shadowOf(ra).getResultCode() + " " + shadowOf(ra).getResultIntent().getStringExtra("city_name"));
    }

    private static Intent next(Activity a) throws Exception {
        final Intent[] n = new Intent[1];
        AppHost.waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null, 15000);
        return n[0];
    }

    private static void show(String tag, Activity a) {
        System.out.println("LAYACC " + tag + "\n" + AppHost.visibleTexts(a.getWindow().getDecorView()));
    }

    @org.junit.Ignore @Test
    public void flows() throws Exception {
        MainActivity main = AppHost.launch();
        FundServer server = AppHost.server();
        show("MAIN", main);
        main.findViewById(R.id.set_linearLyt).performClick(); // on_setclick
        main.findViewById(R.id.set_loginLinearLyt).performClick();
        Intent li = next(main);
        Assert.assertEquals(LoginActivity.class.getName(), li.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, li).setup().get();
        show("LOGIN", login);
        login.findViewById(R.id.login_register_bt).performClick();
        Intent ri = next(login);

        // 注册
        RegVerifyPhoneNumActivity rv = Robolectric.buildActivity(RegVerifyPhoneNumActivity.class, ri).setup().get();
        show("REGVERIFY", rv);
        String phone = "13912345678";
        ((EditText) rv.findViewById(R.id.edt_phone_number)).setText(phone);
        Assert.assertFalse(rv.findViewById(R.id.btn_next).isEnabled());
        rv.findViewById(R.id.tv_sendcode).performClick();
        AppHost.waitFor(() -> server.lastSmsCode(phone) != null, 15000);
        ((EditText) rv.findViewById(R.id.edt_smscode)).setText(server.lastSmsCode(phone));
        rv.findViewById(R.id.checkbox_agree).performClick();
        Assert.assertTrue(rv.findViewById(R.id.btn_next).isEnabled());
        rv.findViewById(R.id.btn_next).performClick();
        Intent ui = next(rv);
        RegUserIdActivity ru = Robolectric.buildActivity(RegUserIdActivity.class, ui).setup().get();
        show("REGUSERID", ru);
        ((EditText) ru.findViewById(R.id.edt_user_name)).setText("张三");
        ((EditText) ru.findViewById(R.id.edt_user_id)).setText("11010519491231002X");
        ru.findViewById(R.id.btn_next).performClick();
        Intent pi = next(ru);
        RegUserPwdSettingActivity rp = Robolectric.buildActivity(RegUserPwdSettingActivity.class, pi).setup().get();
        show("REGPWD", rp);
        ((EditText) rp.findViewById(R.id.edt_password)).setText("abc123");
        ((EditText) rp.findViewById(R.id.edt_password_confirm)).setText("abc123");
        rp.findViewById(R.id.imv_password_show).performClick();
        rp.findViewById(R.id.btn_next).performClick();
        Intent rri = next(rp);
        RegisterResultActivity rr = Robolectric.buildActivity(RegisterResultActivity.class, rri).setup().get();
        show("REGRESULT", rr);
        rr.findViewById(R.id.btn_complete_result).performClick();
        Intent mi = next(rr);
        main.onNewIntent(mi);
        show("MAIN-LOGGEDIN", main);

        // 账户信息、风险测评
        main.findViewById(R.id.set_loginLinearLyt).performClick();
        Intent pii = next(main);
        PersonInfoActivity pia = Robolectric.buildActivity(PersonInfoActivity.class, pii).setup().get();
        show("PERSONINFO", pia);
        pia.findViewById(R.id.re_risk_rating_tv).performClick();
        RiskLevelActivity rl = Robolectric.buildActivity(RiskLevelActivity.class, next(pia)).setup().get();
        final ListView lv = (ListView) rl.findViewById(R.id.lv_rl_questioncontent);
        AppHost.waitFor(() -> lv.getAdapter().getCount() > 0, 15000);
        show("RISK", rl);
        Intent res = null;
        for (int i = 0; i < 30 && res == null; i++) {
            View row = lv.getAdapter().getView(0, null, lv);
            lv.performItemClick(row, 0, 0);
            AppHost.waitFor(() -> true, 200);
            res = shadowOf(rl).getNextStartedActivity();
        }
        if (res == null) res = next(rl);
        RiskLevelResultActivity rlr = Robolectric.buildActivity(RiskLevelResultActivity.class, res).setup().get();
        show("RISKRESULT", rlr);

        // 我的资料
        main.findViewById(R.id.set_resetPersonData).performClick();
        PersonDataActivity pd = Robolectric.buildActivity(PersonDataActivity.class, next(main)).setup().get();
        AppHost.waitFor(() -> true, 2000);
        show("PERSONDATA", pd);
        pd.findViewById(R.id.tv_persondata_edit_save).performClick();
        show("PERSONDATA-EDIT", pd);
        pd.findViewById(R.id.lyt_persondata_prvince_city).performClick();
        PersonDataAddressActivity pda = Robolectric.buildActivity(PersonDataAddressActivity.class, next(pd)).setup().get();
        show("PDADDRESS", pda);

        // 反馈
        main.findViewById(R.id.set_feedbackLinearLyt).performClick();
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, next(main)).setup().get();
        show("FEEDBACK", fb);

        // 重置登录密码
        main.findViewById(R.id.set_resetLoginPswdRl).performClick();
        ResetUserIdCheckActivity r1 = Robolectric.buildActivity(ResetUserIdCheckActivity.class, next(main)).setup().get();
        show("RESET1", r1);
        ((EditText) r1.findViewById(R.id.reset_userid_et)).setText("11010519491231002X");
        r1.findViewById(R.id.reset_userid_next_bt).performClick();
        ResetPhoneCheckActivity r2 = Robolectric.buildActivity(ResetPhoneCheckActivity.class, next(r1)).setup().get();
        AppHost.waitFor(() -> server.lastSmsCode(phone) != null, 15000);
        show("RESET2", r2);
        AppHost.waitFor(() -> true, 1500);
        ((EditText) r2.findViewById(R.id.reset_identifyingcode_number)).setText(server.lastSmsCode(phone));
        r2.findViewById(R.id.reset_tell_nextbt).performClick();
        ResetNewPswdActivity r3 = Robolectric.buildActivity(ResetNewPswdActivity.class, next(r2)).setup().get();
        show("RESET3", r3);
        ((com.selrelia.android.tty.view.PasswordSettingBar) r3.findViewById(R.id.reset_newpswd_bar)).getEdittext().setText("xyz789");
        r3.findViewById(R.id.reset_newpswd_bt).performClick();
        ResetSuccessActivity r4 = Robolectric.buildActivity(ResetSuccessActivity.class, next(r3)).setup().get();
        show("RESET4", r4);

        // 标题栏返回 (onTitleBack)
        fb.findViewById(R.id.fb_back).performClick();
        Assert.assertTrue(fb.isFinishing());
        pd.findViewById(R.id.tv_persondata_cancle).performClick();
        pd.findViewById(R.id.iv_persondata_back).performClick();
        Assert.assertTrue(pd.isFinishing());
        login.findViewById(R.id.tv_login_back).performClick();
        Assert.assertTrue(login.isFinishing());
        System.out.println("LAYACC flows done");
    }
}
