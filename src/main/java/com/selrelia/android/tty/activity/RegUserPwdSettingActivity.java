/*
 * Collects a new login password twice on one registration screen, validates it and sends the
 * registration request built from it and the identity data held in RegisterUserInfo. Text watchers
 * on both fields show or hide each delete icon and keep two empty flags that decide whether the
 * next button is enabled. A successful reply arrives in onExchange with tag 14, which stores the
 * returned account data in PersonInfo and shared preferences and then posts message 14 to
 * mHandler. That handler opens RegisterResultActivity and closes the earlier registration screens
 * and this one.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.entity.RegisterUserInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.EditTextInputUtils;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.SharedPrefUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * Description :设置登录密码页面
 */
public class RegUserPwdSettingActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtPwd;
    private EditText edtPwdConfirm;
    private ImageView imvPwdDel;
    private ImageView imvPwdConfirmDel;
    private ImageView imvPwdShow;
    private ImageView imvPwdConfirmShow;
    private Button btnNext;
    private SharedPrefUtil spu;

    /**
     * Both flags start true to match empty fields; changeBtnState reads them after every text
     * change in either field.
     */
    private boolean isPwdEmpty = true;
    private boolean isPwdConfrimEmpty = true;
    /**
     * Each field has its own flag, flipped by showOrHidePwd, so the two fields can be shown or
     * hidden independently.
     */
    private boolean isPwdVisible = false;//密码设置是否显示
    private boolean isPwdConfirmVisible = false;//密码确认是否显示

    /**
     * Key under which the upper-cased id number from the registration reply is saved in the
     * login_user_id preferences file.
     */
    private static final String SP_LOGIN_ID = "sp_login_id";
    /**
     * Filled in onClick just before reqRegister runs, which hashes it.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOpenActPostBe(PostBeConstant.REG_PSWD_00);
        setContentView(R.layout.activity_reg_user_pwd_setting);
        // initViews has to run first, because init attaches listeners to the views it looks up.
        initViews();
        init();
    }

    private void initViews() {
        edtPwd = (EditText) findViewById(R.id.edt_password);
        edtPwdConfirm = (EditText) findViewById(R.id.edt_password_confirm);
        imvPwdDel = (ImageView) findViewById(R.id.imv_password_delete);
        imvPwdConfirmDel = (ImageView) findViewById(R.id.imv_password_confirm_delete);
        imvPwdShow = (ImageView) findViewById(R.id.imv_password_show);
        imvPwdConfirmShow = (ImageView) findViewById(R.id.imv_password_confirm_show);
        btnNext = (Button) findViewById(R.id.btn_next);
    }

    private void init() {
        edtPwd.addTextChangedListener(new EditTextWatcher(R.id.edt_password));
        edtPwdConfirm.addTextChangedListener(new EditTextWatcher(R.id.edt_password_confirm));
        setViewOnClickListener(imvPwdDel, imvPwdShow, imvPwdConfirmDel, imvPwdConfirmShow, btnNext);
        spu = new SharedPrefUtil(this, "login_user_id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_password_delete://密码删除
                if (edtPwd != null) {
                    edtPwd.setText(null);
                }
                break;
            case R.id.imv_password_show://密码是否可见
                showOrHidePwd(R.id.imv_password_show, edtPwd, imvPwdShow);
                break;
            case R.id.imv_password_confirm_delete://确认密码删除
                if (edtPwdConfirm != null) {
                    edtPwdConfirm.setText(null);
                }
                break;
            case R.id.imv_password_confirm_show://确认密码是否可见
                showOrHidePwd(R.id.imv_password_confirm_show, edtPwdConfirm, imvPwdConfirmShow);
                break;
            case R.id.btn_next://下一步
                // This event is sent on every tap, before any validation.
                sendPostbe(PostBeConstant.REG_PSWD_01);
                password = edtPwd.getText().toString();
                String passwordConfirm = edtPwdConfirm.getText().toString();
                // Length is checked before content, so "abc12" (5 chars) or "abc123456" (9 chars)
                // gets the length message even if it also holds Chinese characters.
                if (password.length() < 6 || password.length() > 8) {
                    showToast(_activity, "登录密码长度为6-8个字符", 3000);
                } else if (EditTextInputUtils.isChinese(password)) {//检测密码中是否包含中文
                    showToast(_activity, "密码格式错误", 3000);
                } else if (!password.equals(passwordConfirm)) {//检测两次密码是否一致
                    showToast(_activity, "两次密码设置不一致，请重新设置", 3000);
                } else {
                    reqRegister();
                }
                break;

        }
    }

    /**
     * 注册请求
     */
    private void reqRegister() {
        // Returns before the progress dialog is shown, so no dialog is left open when there is no
        // network.
        if (!NetWorkCheck.isNetworkConnect(this)) {
            Toast.makeText(this, "网络未连接！", 2000).show();
            return;
        }
        dialogRemind("正验证用户身份,请稍候", false);
        HelperUtils.httptag = 1;
        MD5Hash md5 = new MD5Hash();
        // The password is prefixed with NetworkManager.LOGINSORT and hashed; only this hash goes
        // into the params and into the signature.
        String loginPasswordMd5result = md5.getMD5ofStr(NetworkManager.LOGINSORT + password);
        // The date and order id are computed once and reused in both the params and the signature,
        // so the two always carry the same values.
        String date = getPayUrlDate();
        String merSeqId = createMerSeqId();
        RequestParams params = new RequestParams();
        params.put("version", "10");
        params.put("method", "ttysale.account.trust.register.without.card");
        params.put("order_date", date);
        params.put("order_id", merSeqId);
        params.put("agent_id", NetworkManager.MERCUSTID);
        params.put("sign_method", "00");
        params.put("user_name", RegisterUserInfo.getInstance().getUserName());
        params.put("id_type", "00");
        params.put("id_number", RegisterUserInfo.getInstance().getIdNumber());
        params.put("login_password", loginPasswordMd5result);
        params.put("user_mobile", RegisterUserInfo.getInstance().getUserMobile());
        // The signature joins the same values in the same order as the params above, adds
        // NetworkManager.ELSESORT and hashes the result with the two-argument overload. Any change
        // to a parameter must be repeated here, or the signature no longer covers the values sent.
        params.put("sign",
                md5.getMD5ofStr("10" + "ttysale.account.trust.register.without.card" + date + merSeqId + NetworkManager.MERCUSTID +
                        "00" + RegisterUserInfo.getInstance().getUserName() + "00" + RegisterUserInfo.getInstance().getIdNumber() +
                        loginPasswordMd5result + RegisterUserInfo.getInstance().getUserMobile() + NetworkManager.ELSESORT, true));
        // The tag 14 passed here is the netNumber that onExchange matches on success; 20000 is the
        // timeout argument.
        sendAsyncHttpRequestPayUrl(NetworkManager.REGISTER, params, "post", mHandler, 14, 20000);
    }

    /**
     * The handler is created while the activity is being built, so its messages run on the main
     * thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 14:
                    /**注册成功*/
                    Intent intent = new Intent(RegUserPwdSettingActivity.this,
                            RegisterResultActivity.class);
                    startActivity(intent);
                    // The earlier registration screens are closed before this one finishes, so
                    // Back does not lead into the registration flow again.
                    finishActivities();
                    finish();
                    break;
            }
        }

    };

    /**
     * 处理异步成功回调
     */
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        super.onExchange(jsonData, netNumber);
        // The dialog is dismissed for every netNumber, before the switch.
        dialogDismiss();
        switch (netNumber) {
            case 14://注册服务器直接返回登录信息
                // PersonInfo is filled before the message is posted, so the data is already set
                // when the result screen starts.
                setRegSuccessInfo(jsonData);
                mHandler.sendEmptyMessage(14);
                break;
        }
    }

    /**
     * 注册成功后结束除首页面外所有页面
     */
    private void finishActivities() {
        // Each static instance is checked for null, because that screen may already be gone.
        if (LoginActivity.instance != null) {
            LoginActivity.instance.finish();
        }
        if (RegVerifyPhoneNumActivity.instance != null) {
            RegVerifyPhoneNumActivity.instance.finish();
        }
        if (RegUserIdActivity.instance != null) {
            RegUserIdActivity.instance.finish();
        }
    }

    /**
     * 是否查看密码情景设置
     */
    private void showOrHidePwd(int id, EditText edtPwd, ImageView imvPsdHide) {
        // A null field or icon leaves the flags and input type unchanged.
        if (edtPwd == null || imvPsdHide == null)
            return;
        // The id chooses which visibility flag to flip; the field and icon to update are passed in
        // separately, so one method serves both fields.
        switch (id) {
            case R.id.imv_password_show:
                if (!isPwdVisible) {//密码可见
                    isPwdVisible = true;
                    imvPsdHide.setImageResource(R.drawable.eye_open);
                    edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 可见状态
                } else {//密码不可见
                    isPwdVisible = false;
                    imvPsdHide.setImageResource(R.drawable.eye_close);
                    edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 不可见状态
                }
                break;
            case R.id.imv_password_confirm_show:
                if (!isPwdConfirmVisible) {//密码可见
                    isPwdConfirmVisible = true;
                    imvPsdHide.setImageResource(R.drawable.eye_open);
                    edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 可见状态
                } else {//密码不可见
                    isPwdConfirmVisible = false;
                    imvPsdHide.setImageResource(R.drawable.eye_close);
                    edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 不可见状态

                }
                break;
        }
        // After the input type changes, the cursor is moved to the end of the text, for example
        // position 6 for "abc123"; empty text is skipped.
        Editable pwdContent = edtPwd.getText();
        if (!TextUtils.isEmpty(pwdContent)) {
            int position = pwdContent.length();
            Selection.setSelection(pwdContent, position);// 将光标设置到最后
        }
    }

    /**
     * Null views are skipped, so a view missing from the layout does not stop the others from
     * getting the listener.
     */
    private void setViewOnClickListener(View... view) {
        for (View mViews : view) {
            if (mViews != null)
                mViews.setOnClickListener(this);
        }
    }

    /**
     * One class serves both fields; the view id passed to the constructor decides which icon and
     * flag each instance updates.
     */
    private class EditTextWatcher implements TextWatcher {
        private int id;

        public EditTextWatcher(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            switch (id) {
                case R.id.edt_password:
                    // TextUtils.isEmpty is true for null or zero-length text, so clearing through
                    // the delete icon, which sets null, also hides the icon.
                    if (TextUtils.isEmpty(s)) {
                        imvPwdDel.setVisibility(View.INVISIBLE);
                        isPwdEmpty = true;
                    } else {
                        imvPwdDel.setVisibility(View.VISIBLE);
                        isPwdEmpty = false;
                    }
                    break;
                case R.id.edt_password_confirm:
                    if (TextUtils.isEmpty(s)) {
                        imvPwdConfirmDel.setVisibility(View.INVISIBLE);
                        isPwdConfrimEmpty = true;
                    } else {
                        imvPwdConfirmDel.setVisibility(View.VISIBLE);
                        isPwdConfrimEmpty = false;
                    }
                    break;
            }
            // Runs after a change in either field, so the button state always reflects both
            // current flags.
            changeBtnState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 输入条件发生变化，改变提交按钮状态
     */
    private void changeBtnState() {
        // The button is enabled only when both fields hold text, e.g. "abc" and "" leaves it
        // disabled.
        if (btnNext != null && (isPwdEmpty || isPwdConfrimEmpty)) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    private void setRegSuccessInfo(HashMap<String, String> jsonData) {
        if (spu != null) {
            // The id number is upper-cased before saving, so a trailing lowercase "x" is stored as
            // "X"; the PersonInfo id below is kept as received.
            spu.setSharedStr(SP_LOGIN_ID, filterJsonValue(jsonData, "id_number").toUpperCase());
        }
        PersonInfo.getInstance().setUsrCustId(filterJsonValue(jsonData, "user_id"));
        PersonInfo.getInstance().setId(filterJsonValue(jsonData, "id_number"));
        PersonInfo.getInstance().setMobilenumber(filterJsonValue(jsonData, "user_mobile"));
        PersonInfo.getInstance().setName(filterJsonValue(jsonData, "user_name"));
        PersonInfo.getInstance().setBankCard(filterJsonValue(jsonData, "card_no"));
        String bank_name = filterJsonValue(jsonData, "bank_name");
        // An empty bank name is shown as "未绑卡", and the same emptiness test sets the bind-card
        // flag to false below.
        PersonInfo.getInstance().setBankName(TextUtils.isEmpty(bank_name) ? "未绑卡" : bank_name);
        String riskType = PersonInfo.converRiskType(filterJsonValue(jsonData, "risk_level"));
        // If the converted risk level is an empty string, "保守型" is stored instead.
        PersonInfo.getInstance().setRiskType(riskType.equals("") ? "保守型" : riskType);
        PersonInfo.getInstance().setIsBindCard(!TextUtils.isEmpty(bank_name));
        // The shared login flag is set last, after every PersonInfo field has been filled.
        HelperUtils.getInstance().setIs_login_ok(true);
    }
}
