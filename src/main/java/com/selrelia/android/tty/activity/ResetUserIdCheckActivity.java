/*
 * Takes an ID number in the password-reset flow, checks it against the user-info service, and on
 * success moves on to ResetPhoneCheckActivity. The "pswdtype" extra ("登录密码" or "交易密码") picks which
 * tracking constants are sent, and it is also shown in the title and passed forward. Typing in the
 * field shows or hides the clear icon and enables or disables the next button. A tap on next
 * checks the length and the network, getPersonInfo sends a signed POST, and onExchange handles the
 * reply. The static instance field points to the most recently created screen.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 重置密码---验证信息Activity
 */
public class ResetUserIdCheckActivity extends BaseActivity implements
        View.OnClickListener {

    /** 视图 */
    private Button UserIdNextBt;
    /**
     * Clear icon, hidden while the field is empty; tapping it empties UserIdEt.
     */
    private ImageView DeleteIv;
    private TextView TitleTv;
    private EditText UserIdEt;

    /** 异步消息处理器 */
    private MyHandler myHandler;
    /** 当前实例 */
    public static ResetUserIdCheckActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_userid_check);
        // The "pswdtype" extra is read directly, so the starting Intent must carry extras with
        // that key; a value other than the two shown sends no open event.
        if (getIntent().getExtras().getString("pswdtype")
                .equals("登录密码")) {
            setOpenActPostBe(PostBeConstant.RESETLOGINPSWD_ID_00);
        } else if (getIntent().getExtras().getString("pswdtype")
                .equals("交易密码")) {
            setOpenActPostBe(PostBeConstant.RESETTRADEPSWD_ID_00);
        }
        initView();
        // instance is assigned only after initView has built and wired the views.
        instance = this;
    }

    private void initView() {
        myHandler = new MyHandler(ResetUserIdCheckActivity.this);
        /** 下一步按钮 */
        UserIdNextBt = (Button) findViewById(R.id.reset_userid_next_bt);
        UserIdNextBt.setOnClickListener(this);

        /** 重置密码/交易密码的界面标题 */
        TitleTv = (TextView) findViewById(R.id.reset_userid_title_tv);
        // The title is "重置" followed by the type, e.g. "重置登录密码".
        TitleTv.setText("重置"
                + getIntent().getExtras().getString("pswdtype"));

        /** 删除按钮 */
        DeleteIv = (ImageView) findViewById(R.id.reset_userid_delet_bt);
        DeleteIv.setOnClickListener(this);

        /** 身份证号 */
        UserIdEt = (EditText) findViewById(R.id.reset_userid_et);
        // onTextChanged drives the clear icon and afterTextChanged drives the next button, and
        // both test the same emptiness, so the button is disabled exactly when the icon is gone.
        UserIdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    DeleteIv.setVisibility(View.GONE);
                } else {
                    DeleteIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    UserIdNextBt.setEnabled(false);
                } else {
                    UserIdNextBt.setEnabled(true);
                }
            }
        });
    }

    // 获取个人信息
    private void getPersonInfo() {
        // The dialog opened here is closed by dialogDismiss at the start of onExchange.
        dialogRemind("验证中，请稍候..", false);
        HelperUtils.httptag = 1;
        MD5Hash md5 = new MD5Hash();
        String strDate = getPayUrlDate();
        String orderid = createMerSeqId();
        RequestParams params = new RequestParams();
        params.put("version", "10");
        params.put("method", "ttysale.query.user.info.get");
        params.put("order_date", strDate);
        params.put("order_id", orderid);
        params.put("agent_id", NetworkManager.MERCUSTID);
        params.put("sign_method", "00");
        params.put("id_type", "00");
        params.put("id_number", UserIdEt.getText().toString());
        // The sign is the MD5 of the parameter values in the order they are put: "10", the method
        // name, date, order id, agent id, "00" for sign_method and "00" for id_type (hence
        // "0000"), the ID number, then NetworkManager.ELSESORT last; any change to a parameter
        // value must be mirrored here.
        params.put(
                "sign",
                md5.getMD5ofStr("10ttysale.query.user.info.get" + strDate
                        + orderid + NetworkManager.MERCUSTID + "0000"
                        + UserIdEt.getText().toString()
                        + NetworkManager.ELSESORT));
        // The 26 passed here is the number that onExchange switches on for this reply.
        sendAsyncHttpRequestPayUrl(NetworkManager.USERINFO, params, "post",
                myHandler, 26, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        // The dialog is dismissed before the switch, so it closes for every reply number, matched
        // or not.
        dialogDismiss();
        switch (netNumber) {
            /** 调用获取个人信息接口 */
            case 26:
                // Only return_code "0" moves on; any other code leaves the user on this screen
                // with nothing shown by this method.
                if ("0".equals(jsonData.get("return_code"))) {
                    Intent intent = new Intent(this,
                            ResetPhoneCheckActivity.class);
                    // Forwards the password type, the phone and internal user id from the reply,
                    // and the typed ID.
                    intent.putExtra("pswdtype", getIntent().getExtras().getString("pswdtype"));
                    intent.putExtra("PhoneNum", jsonData.get("user_mobile"));
                    intent.putExtra("UserIdInternal", jsonData.get("user_id"));
                    intent.putExtra("UserId", UserIdEt.getText().toString());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 清空按钮
            case R.id.reset_userid_delet_bt:
                UserIdEt.setText("");
                break;
            // 下一步
            case R.id.reset_userid_next_bt:
                // The tracking event is sent on every tap, before validation and whatever its
                // outcome.
                if (getIntent().getExtras().getString("pswdtype")
                        .equals("登录密码")) {
                    sendPostbe(PostBeConstant.RESETLOGINPSWD_ID_01);
                } else if (getIntent().getExtras().getString("pswdtype")
                        .equals("交易密码")) {
                    sendPostbe(PostBeConstant.RESETTRADEPSWD_ID_01);
                }
                // Only an ID of exactly 18 characters proceeds; 17 or 19 characters shows the
                // error toast and sends no request.
                if (!TextUtils.isEmpty(UserIdEt.getText().toString())
                        && UserIdEt.getText().toString().length() == 18) {
                    // 检查网络是否可用
                    if (NetWorkCheck.isNetworkConnect(this)) {
                        getPersonInfo();
                    } else {
                        this.showToast(this, "当前网络未连接", Toast.LENGTH_SHORT);
                    }
                } else {
                    this.showToast(this, "输入身份证号有误，请重新输入",
                            3000);
                }
                break;
        }
    }



    // 异步消息处理器
    static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued.
         */
        private WeakReference<ResetUserIdCheckActivity> mOuter;

        public MyHandler(ResetUserIdCheckActivity activity) {
            mOuter = new WeakReference<ResetUserIdCheckActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been collected, and then the message is
            // ignored.
            final ResetUserIdCheckActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    }
}
