/*
 * Login screen: takes an 18-character ID number and a password, enables the submit button only
 * while both fields have text, and posts a signed login request. The reply arrives in onExchange
 * with netNumber 3, which stores the map in _jsonData and posts message 3 to mHandler. The handler
 * saves the upper-cased ID in preferences, copies user, bank and risk details into PersonInfo, and
 * then leaves. With intent_flag 12 it opens SubscribeActivity with the fund extras from the
 * incoming intent; otherwise it returns to MainActivity marked as logged in. Back and title-back
 * leave without a login, to MainActivity unless the flag is 12.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.SharedPrefUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference key for the last ID number that logged in successfully; initView reads it to
     * prefill the ID field, and mHandler writes it after a login.
     */
    private final static String SP_LOGIN_ID = "sp_login_id";
    // 登录忘记密码
    private TextView tv_reset_pswd;
    // 用户名输入框
    private EditText et_login_id;
    // 密码输入框
    private EditText et_login_pswd;
    // 登录按钮
    private Button bt_login_sub;
    // 注册按钮
    private Button bt_register_sub;
    // 联系客服
    private LinearLayout serverTellLinear;

    /**
     * Set by the text watchers; changeLoginbTBg enables the submit button only when both flags are
     * true.
     */
    private boolean userNameContent = false;
    private boolean passwordContent = false;

    private ImageView login_userId_delete;
    private ImageView login_password_delete;
    private ImageView login_password_show;
    /**
     * Tracks whether the password is currently shown as plain text; starts hidden.
     */
    private Boolean login_password_show_bl = false;

    /**
     * Read from the "intent_flag" extra with default 0. The value 12 selects the subscribe flow
     * after login and a plain finish on back.
     */
    private int intentFlag;

    private String userName;
    private String password;

    /**
     * Points at the most recently created instance; being static, it outlives that activity until
     * the next onCreate replaces it.
     */
    public static Activity instance;
    private SharedPrefUtil spu;

    // 测试赋给用户名。密码
    private static String testuserName1 = "000000190001010011";
    private static String testuserName2 = "000000190001010022";
    private static String testuserName3 = "000000190001010033";
    private static String testuserName4 = "000000190001010044";
    private static String testuserName5 = "000000190001010055";
    private static String testPassword1 = "TEST_PASSWORD_PLACEHOLDER";

    /**
     * Created while the activity is constructed on the main thread, so it handles messages there.
     * Only message 3, the login reply, is acted on.
     */
    @SuppressLint({"HandlerLeak", "DefaultLocale"})
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // spu is set in onCreate before any login can be sent.
                    if (spu != null) {
                        spu.setSharedStr(SP_LOGIN_ID,
                                et_login_id.getText().toString().toUpperCase());
                    }
                    // Reads _jsonData, which onExchange stores just before posting this message.
                    getLoginSuccessInfo();
                    // The subscribe flow sets the login state here itself, because jumpActivity is
                    // not called on this path. It forwards fund name, code and net value from the
                    // intent that opened the login.
                    if (intentFlag == 12) {
                        HelperUtils.getInstance().setIs_login_ok(true);
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, SubscribeActivity.class);
                        intent.putExtra("fund_name", getIntent()
                                .getStringExtra("fund_name"));
                        intent.putExtra("fund_code", getIntent()
                                .getStringExtra("fund_code"));
                        intent.putExtra("fund_netval", getIntent()
                                .getStringExtra("fund_netval"));
                        startActivity(intent);
                        finish();
                    } else {
                        jumpActivity(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        sendPostbe(PostBeConstant.LOGIN_00);
        // Created before initView so the ID field can be prefilled from it.
        spu = new SharedPrefUtil(this, "login_user_id");
        setContentView(R.layout.activity_login);
        initView();
        instance = this;
    }

    private void initView() {
        intentFlag = getIntent().getIntExtra("intent_flag", 0);
        et_login_id = (EditText) findViewById(R.id.login_id_input);
        et_login_pswd = (EditText) findViewById(R.id.login_password_input);
        login_password_delete = (ImageView) findViewById(R.id.login_password_delete);
        login_password_delete.setOnClickListener(this);
        login_userId_delete = (ImageView) findViewById(R.id.login_userId_delete);
        login_userId_delete.setOnClickListener(this);
        login_password_show = (ImageView) findViewById(R.id.login_password_show);
        login_password_show.setOnClickListener(this);
        bt_login_sub = (Button) findViewById(R.id.login_bt_sub);
        bt_register_sub = (Button) findViewById(R.id.login_register_bt);
        serverTellLinear = (LinearLayout) findViewById(R.id.loginTellLinear);
        bt_login_sub.setOnClickListener(this);
        bt_register_sub.setOnClickListener(this);
        serverTellLinear.setOnClickListener(this);
        tv_reset_pswd = (TextView) findViewById(R.id.login_reset_tv);
        tv_reset_pswd.setOnClickListener(this);
        // The watcher runs on every change, including the prefill in initView and the clear
        // buttons, so the flags and the button state follow the field contents.
        et_login_id.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    userNameContent = false;
                    login_userId_delete.setVisibility(View.GONE);
                } else {
                    userNameContent = true;
                    login_userId_delete.setVisibility(View.VISIBLE);
                }
                changeLoginbTBg();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_login_pswd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    passwordContent = false;
                    login_password_delete.setVisibility(View.GONE);
                } else {
                    passwordContent = true;
                    login_password_delete.setVisibility(View.VISIBLE);
                }
                changeLoginbTBg();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // An empty default leaves the field empty and the button disabled.
        if (spu != null) {
            String string = spu.getSharedStr(SP_LOGIN_ID, "");
            et_login_id.setText(string);
        }
    }

    /**
     * Wraps the code and text into a message for mHandler; the handler switches only on what.
     */
    private void msgSend(int what, String obg) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obg;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        super.onExchange(jsonData, netNumber);
        // Stored before posting so the handler reads this reply. The waiting dialog from reqLogin
        // is closed for every reply number, not just 3.
        this._jsonData = jsonData;
        dialogDismiss();
        switch (netNumber) {
            case 3:
                msgSend(3, "登录成功");
                break;
            default:
                break;
        }
    }

    /**
     * 判断如果editText有内容时变换背景图片
     */
    private void changeLoginbTBg() {
        // setClickable(false) is also called on the disabled branch, so clicks do nothing while
        // either field is empty.
        if (userNameContent && passwordContent) {
            bt_login_sub.setBackgroundResource(R.drawable.login_btn_selector);
            bt_login_sub.setClickable(true);
        } else {
            bt_login_sub.setBackgroundResource(R.drawable.login_btn_selector_disable);
            bt_login_sub.setClickable(false);
        }
    }

    @Override
    public void onTitleBack(View view) {
        sendPostbe(PostBeConstant.BASE_99);
        // Same routing as onBackPressed: with flag 12 it only finishes; otherwise it goes to
        // MainActivity with login false and a slide-out animation.
        if (intentFlag == 12) {
            LoginActivity.this.finish();
        } else {
            jumpActivity(false);
            LoginActivity.this.overridePendingTransition(R.anim.anim_stay, R.anim.login_anim_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_userId_delete:
                et_login_id.setText("");
                break;
            case R.id.login_password_delete:
                et_login_pswd.setText("");
                break;
            case R.id.login_password_show:
                // Switches between the visible-password and password input types, swapping the eye
                // icon and reporting each direction with its own event code.
                if (!login_password_show_bl) {
                    sendPostbe(PostBeConstant.LOGIN_03);
                    login_password_show.setImageResource(R.drawable.eye_open);
                    et_login_pswd
                            .setInputType(android.text.InputType.TYPE_CLASS_TEXT
                                    | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    login_password_show_bl = true;
                } else if (login_password_show_bl) {
                    sendPostbe(PostBeConstant.LOGIN_01);
                    login_password_show.setImageResource(R.drawable.eye_close);
                    et_login_pswd
                            .setInputType(android.text.InputType.TYPE_CLASS_TEXT
                                    | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    login_password_show_bl = false;
                }
                break;
            case R.id.login_reset_tv:
                sendPostbe(PostBeConstant.LOGIN_04);
                Intent intent2 = new Intent();
                intent2.putExtra("pswdtype", "登录密码");
                intent2.setClass(LoginActivity.this, ResetUserIdCheckActivity.class);
                startActivity(intent2);
                break;
            case R.id.login_bt_sub:
                sendPostbe(PostBeConstant.LOGIN_02);
                // Raw field text; userName is kept as typed and later passed to MainActivity as
                // user_name.
                userName = et_login_id.getText().toString();
                password = et_login_pswd.getText().toString();
                checkInputValue(userName, password);
                break;
            case R.id.login_register_bt:
                sendPostbe(PostBeConstant.LOGIN_05);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegVerifyPhoneNumActivity.class);
                startActivity(intent);
                break;
            case R.id.loginTellLinear:
                serveCall();
                break;
        }
    }

    /**
     * 电话拨打
     * server call.
     */
    protected void serveCall() {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + HelperUtils.Tell));
        startActivity(intent);
    }

    /**
     * 判断输入用户名密码是否有效.
     *
     * @param userNameStr
     * @param passwordStr
     */
    @SuppressLint("DefaultLocale")
    private void checkInputValue(String userNameStr, String passwordStr) {
        // Only the length is checked: for example, 17 characters shows the ID prompt and sends
        // nothing, while any 18 characters pass to the password check.
        if (TextUtils.isEmpty(userNameStr) || userNameStr.length() != 18) {
            showToast(this, "请输入您的18位身份证号", 3 * 1000);
        } else {
            if (TextUtils.isEmpty(passwordStr)) {
                showToast(this, "请输入登录密码", 3 * 1000);
            } else {
                // Upper-cased so that a lowercase final x is sent as X; the same form is saved
                // after success.
                reqLogin(userNameStr.toUpperCase(), passwordStr);
            }
        }
    }

    /**
     * 请求登录.
     *
     * @param userNameStr 身份证号
     * @param passwordStr 登录密码
     */
    private void reqLogin(String userNameStr, String passwordStr) {
        dialogRemind("正在登录,请稍候", false);
        HelperUtils.httptag = 1;
        // The password is hashed with the LOGINSORT prefix. The sign is an MD5 over the fields in
        // a fixed order: version "11", method, date, order id, agent id, sign_method "00" and
        // id_type "00" (joined as "0000"), id number, login type "01", hashed password, then
        // ELSESORT. Changing any sent value means changing the signed string to match.
        MD5Hash md5 = new MD5Hash();
        String passwordMd5result = md5
                .getMD5ofStr(NetworkManager.LOGINSORT + passwordStr);

        String date = getPayUrlDate();
        String merSeqId = createMerSeqId();
        RequestParams params = new RequestParams();
        params.put("version", "11");
        params.put("method", "ttysale.account.login");
        params.put("order_date", date);
        params.put("order_id", merSeqId);
        params.put("agent_id", NetworkManager.MERCUSTID);
        params.put("sign_method", "00");
        params.put("id_type", "00");
        params.put("id_number", userNameStr);
        params.put("login_type", "01");
        params.put("login_password", passwordMd5result);
        params.put(
                "sign",
                md5.getMD5ofStr("11" + "ttysale.account.login" + date + merSeqId
                        + NetworkManager.MERCUSTID + "0000" + userNameStr
                        + "01" + passwordMd5result + NetworkManager.ELSESORT));
        // Tagged 3 with a 20000 ms timeout, matching the case 3 branch in onExchange.
        sendAsyncHttpRequestPayUrl(NetworkManager.LOGIN, params, "post",
                mHandler, 3, 20000);
    }

    /**
     * 跳转主页面.
     */
    private void jumpActivity(boolean loginResult) {
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity in the task and
        // removes activities above it. tab_index is passed through from the incoming intent,
        // defaulting to 0.
        Intent main = new Intent(LoginActivity.this, MainActivity.class);
        HelperUtils.getInstance().setIs_login_ok(loginResult);
        main.putExtra("user_name", userName);
        main.putExtra("tab_index", getIntent().getIntExtra("tab_index", 0));
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(main);
        this.finish();
    }

    /**
     * 登录成功后从_jsonData中取出对应的value值，更新登录用户信息.
     */
    private void getLoginSuccessInfo() {
        // Missing keys become "" through getJsonValue. Each entry of level_result_lists overwrites
        // the same PersonInfo fields, so the last entry wins. An empty or non-array value makes
        // JSONArray throw; the exception is printed, and only the three top-level fields are set.
        if (_jsonData != null) {
            PersonInfo.getInstance().setUsrCustId(
                    getJsonValue(_jsonData, "user_id"));
            PersonInfo.getInstance().setName(
                    getJsonValue(_jsonData, "user_name"));
            PersonInfo.getInstance().setId(
                    getJsonValue(_jsonData, "id_number"));

            String result = getJsonValue(_jsonData, "level_result_lists");
            try {
                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    PersonInfo.getInstance().setMobilenumber(
                            obj.optString("user_mobile"));
                    String card_no = obj.optString("card_no");
                    PersonInfo.getInstance().setBankCard(card_no);
                    String bank_name = obj.optString("bank_name");
                    PersonInfo.getInstance().setBankName(
                            TextUtils.isEmpty(bank_name) ? "未绑卡" : bank_name);
                    String riskType = PersonInfo.converRiskType(obj
                            .optString("risk_level"));
                    PersonInfo.getInstance()
                            .setRiskType(riskType.equals("") ? "保守型" : riskType);
                    PersonInfo.getInstance().setIsBindCard(
                            (TextUtils.isEmpty(card_no) || TextUtils.isEmpty(bank_name)) ? false
                                    : true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getJsonValue(HashMap<String, String> jsonMsg, String key) {
        // Returns "" for a null map or a missing key; a key present with a null value returns
        // null.
        return (jsonMsg != null && jsonMsg.containsKey(key)) ? jsonMsg.get(key)
                : "";
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The branch then decides what
        // follows: with flag 12 nothing more opens; otherwise MainActivity is started with login
        // false and a slide-out animation.
        super.onBackPressed();

        if (intentFlag == 12) {
            LoginActivity.this.finish();
        } else {
            jumpActivity(false);
            LoginActivity.this.overridePendingTransition(R.anim.anim_stay, R.anim.login_anim_out);
        }
    }

}
