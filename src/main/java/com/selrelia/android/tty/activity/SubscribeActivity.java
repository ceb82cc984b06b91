/*
 * Collects a purchase amount for one fund and passes it on to SubscribeConfirmActivity. On
 * creation it shows the fund name, code and net value from the launching Intent, offers card
 * binding when the user has no bound card, and sends a signed fund-list query. onExchange hands
 * the reply to myHandler, which stores it and derives both the minimum-purchase hint and the
 * fund's risk label. On submit, that label is compared with the user's risk type: a match goes
 * straight to jumpActivty, and a mismatch first shows a confirm dialog. Because riskLevel stays
 * empty until the reply arrives, a submit before then skips the risk dialog.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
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

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TypefaceUtil;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能说明：申购金额输入界面
 * </p>
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Dialog indexes passed to showDialogOKCancel and matched again in dialogOK and dialogCancel
     * to tell the two dialogs apart.
     */
    private final static int RISK_PROMPT = 3;
    private final static int BIND_CARD = 4;
    private EditText edtSubAmt;
    private ImageView sub_value_delete;
    private Button btnSubmit;
    private TextView tvFundName;
    private TextView tvFundCode;
    private TextView tvFundVal;
    /**
     * minBuy stays null until the query reply is parsed; riskLevel starts empty, which riskPrompt
     * treats as no risk check needed.
     */
    private String minBuy, riskLevel = "";
    /**
     * Raw key/value reply of the fund-list query, assigned inside myHandler and read by
     * initBuyMinValue.
     */
    private HashMap<String, String> fundlistMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOpenActPostBe(PostBeConstant.BUY_00);

        setContentView(R.layout.activity_subscribe);
        initView();
        // checkBuyMin reads the fund code from tvFundCode, so it must run after initView has
        // filled that view from the Intent.
        checkBuyMin();
        bindCardPrompt();
    }

    /**
     *
     * 功能描述：页面初始化 <br>
     */
    private void initView() {
        tvFundName = (TextView) findViewById(R.id.tv_subscribe_fname);
        tvFundCode = (TextView) findViewById(R.id.tv_subscribe_fcode);
        tvFundVal = (TextView) findViewById(R.id.tv_subscribe_netval);
        sub_value_delete = (ImageView) findViewById(R.id.sub_value_delete);
        sub_value_delete.setOnClickListener(this);

        edtSubAmt = (EditText) findViewById(R.id.edt_subscribe_amt);
        btnSubmit = (Button) findViewById(R.id.btn_subscribe_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the risk check, so it is recorded whether or not the
                // user later proceeds.
                sendPostbe(PostBeConstant.BUY_03);
                riskPrompt();
            }
        });

        edtSubAmt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    sub_value_delete.setVisibility(View.GONE);
                } else {
                    sub_value_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                //判断输入框是否合法
                if (TextUtils.isEmpty(s.toString())) {
                    // Empty input disables submit, so jumpActivty normally receives at least one
                    // typed character.
                    btnSubmit.setEnabled(false);
                } else {
                    btnSubmit.setEnabled(true);
                }
            }
        });

        Typeface type = TypefaceUtil.getLightFont(this);
        tvFundCode.setTypeface(type);
        tvFundVal.setTypeface(type);

        Intent intent = getIntent();
        tvFundName.setText(intent.getStringExtra("fund_name"));
        tvFundCode.setText(intent.getStringExtra("fund_code"));
        // The net value is shown with four decimals, and this formatted text is what jumpActivty
        // passes on.
        tvFundVal.setText(FormatUtil.StringFormatWith4Decimal(intent.getStringExtra("fund_netval")));
    }

    /**
     *
     * 功能描述： 绑卡提示 <br>
     */
    private void bindCardPrompt() {
        // Only users without a bound card see this dialog; cancelling finishes the activity, and
        // confirming opens BindBankCardActivity (see dialogCancel and dialogOK).
        if (!PersonInfo.getInstance().getIsBindCard()) {
            String info = getString(R.string.subscribe_bd_info);
            String per = "";
            showDialogOKCancel(SubscribeActivity.this, info, per, BIND_CARD, getString(R.string.subscribe_bd_ok), getString(R.string.subscribe_bd_cancle), false);
        }
    }

    /**
     *
     * 功能描述：查询基金列表 <br>
     */
    private void checkBuyMin() {
        HelperUtils.httptag = 1;
        //启动服务器访问
        MD5Hash md5 = new MD5Hash();
        String date = getPayUrlDate();
        String seqId = createMerSeqId();
        RequestParams parms = new RequestParams();
        parms.put("version", "10");
        parms.put("method", "ttysale.query.fund.list");
        parms.put("order_date", date);
        parms.put("order_id", seqId);
        parms.put("agent_id", NetworkManager.MERCUSTID);
        parms.put("sign_method", "00");
        parms.put("fund_code", tvFundCode.getText());
        // The sign is the MD5 of the parameter values concatenated in the order they are put,
        // followed by NetworkManager.ELSESORT; any change to a parameter must be mirrored in this
        // string.
        parms.put("sign", md5.getMD5ofStr("10" + "ttysale.query.fund.list" + date + seqId + NetworkManager.MERCUSTID + "00" + tvFundCode.getText() + NetworkManager.ELSESORT));

        // 32 is the request number that comes back as netNumber in onExchange.
        sendAsyncHttpRequestPayUrl(NetworkManager.QUERYFUNDLIST, parms, "post", myHandler, 32, 20000);
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // _jsonData was written by onExchange just before this message was sent, so it
                    // holds the reply for request 32.
                    fundlistMap = _jsonData;
                    initBuyMinValue();
                    break;
            }
        }
    };

    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        super.onExchange(jsonData, netNumber);
        // The reply is stored in the shared _jsonData field, and the UI work is deferred to
        // myHandler instead of being done here.
        _jsonData = jsonData;
        switch (netNumber) {
            case 32:
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "基金列表查询成功";
                myHandler.sendMessage(msg);
                break;
        }
    }

    /**
     *
     * 功能描述：初始化最小起购金额 <br>
     */
    private void initBuyMinValue() {
        if (this.fundlistMap != null) {
            try {
                JSONArray fundlist_array = new JSONArray(fundlistMap.get("result_list"));
                //由于查询的是一只基金, 所以返回的json数组只有一个元素
                if (fundlist_array != null && fundlist_array.length() > 0) {
                    // The loop keeps the values of the last element; with a single fund in the
                    // reply, those are that fund's values.
                    for (int i = 0; i < fundlist_array.length(); i++) {
                        JSONObject jo = fundlist_array.getJSONObject(i);
                        // get throws JSONException when first_buy_min is absent; the catch below
                        // then leaves minBuy as it was.
                        minBuy = jo.get("first_buy_min").toString();
                        riskLevel = converRiskLevel(jo.optString("fund_type"));
                    }
                }
            } catch (JSONException e) {
				/*
				 * jsonObject 类转换异常
				 * */
                e.printStackTrace();
            }
            // The hint appears only if a minimum was parsed; a value such as 1000 is shown through
            // StringFormatWith2Decimal.
            if (!TextUtils.isEmpty(minBuy)) {
                edtSubAmt.setHint("最低起购金额为" + StringFormatWith2Decimal(minBuy));
            }
        }
    }

    /**
     *
     * 功能描述：申购金额处理 <br>
     *
     * @param amt 输入金额
     * @return 数据合法性
     */
    private String dealwithAmt(String amt) {
        //本行代码检测是否有小数点,并返回小数点的位置
        int lastIndex = amt.lastIndexOf(".");
        // amt arrives already two-decimal formatted from jumpActivty, so a zero entry reaches this
        // point as "0.00". A dot after index 12 means more than 12 integer digits; for example,
        // "1234567890123.00" has its dot at 13 and is rejected. Null is returned when the amount
        // is acceptable.
        if ("0.00".equals(amt)) {
            return "购买金额需大于0";
        } else if (-1 == lastIndex && amt.length() > 12) {
            return "购买金额过大";
        } else if (lastIndex > 12) {
            return "购买金额过大";
        } else {
            return null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_value_delete: {
                // Clearing the text fires the watcher, which hides this button and disables
                // submit.
                edtSubAmt.setText("");
                break;
            }
        }
    }

    /**
     *
     * 功能描述：转换 <br>
     */
    private String converRiskLevel(String riskLevel) {
        // fund_type codes "0" to "4" map to risk labels, and any other value gives "". The label
        // for "4" carries a trailing space, and riskPrompt compares against the same spaced
        // string, so the two must change together.
        String risk_level = "";
        if (!"".equals(riskLevel)) {
            if ("0".equals(riskLevel)) {
                risk_level = "低";
            } else if ("1".equals(riskLevel)) {
                risk_level = "中低";
            } else if ("2".equals(riskLevel)) {
                risk_level = "中";
            } else if ("3".equals(riskLevel)) {
                risk_level = "中高";
            } else if ("4".equals(riskLevel)) {
                risk_level = "高 ";
            }
        }
        return risk_level;
    }

    /**
     *
     * 功能描述：风险提示 <br>
     */
    private void riskPrompt() {
        if (riskLevel != null && !"".equals(riskLevel)) {
            boolean flag1 = "低".equals(riskLevel);
            boolean flag2 = "中低".equals(riskLevel);
            boolean flag3 = "中".equals(riskLevel);
            boolean flag4 = "中高".equals(riskLevel);
            boolean flag5 = "高 ".equals(riskLevel);
            String riskType = PersonInfo.getInstance().getRiskType();
            boolean flagA = false, flagB = false, flagC = false, flagD = false, flagE = false;
            // Each user risk type accepts fund labels up to its own level; for example, 稳健型
            // accepts 低, 中低 and 中, and 激进型 accepts any label. A risk type matching none of the
            // five strings, including null, gets the dialog for every labelled fund.
            if ("安逸型".equals(riskType) && flag1) {
                flagA = true;
            }
            if ("保守型".equals(riskType) && (flag1 || flag2)) {
                flagB = true;
            }
            if ("稳健型".equals(riskType) && (flag1 || flag2 || flag3)) {
                flagC = true;
            }
            if ("积极型".equals(riskType) && (flag1 || flag2 || flag3 || flag4)) {
                flagD = true;
            }
            if ("激进型".equals(riskType)) {
                flagE = true;
            }
            if (flagA || flagB || flagC || flagD || flagE) {
                jumpActivty();
            } else {
                String info = getString(R.string.subscribe_rl_info);
                // The resource string is a format pattern that takes the fund's risk label as its
                // argument.
                String per = String.format(info, riskLevel);
                String tip = getString(R.string.subscribe_rl_title);
                showDialogOKCancel(SubscribeActivity.this, per, tip, RISK_PROMPT, getString(R.string.subscribe_rl_ok), getString(R.string.subscribe_rl_cancle), false);
            }
        } else {
            // With no label (reply not yet parsed, or an unknown fund_type), the amount check and
            // navigation run without any risk dialog.
            jumpActivty();
        }
    }

    @Override
    public void dialogCancel(int dialogIndex) {
        switch (dialogIndex) {
            case RISK_PROMPT:
                // Cancelling the risk dialog only logs BUY_01 and leaves the user on this page.
                sendPostbe(PostBeConstant.BUY_01);
                break;
            case BIND_CARD:
                this.finish();
                break;
        }
    }

    @Override
    public void dialogOK(int dialogIndex) {
        switch (dialogIndex) {
            case RISK_PROMPT:
                sendPostbe(PostBeConstant.BUY_02);
                // Confirming runs the same amount check and navigation as a matching risk type
                // would.
                jumpActivty();
                break;
            case BIND_CARD:
                Intent intentGoBind = new Intent(SubscribeActivity.this, BindBankCardActivity.class);
                startActivity(intentGoBind);
                // This screen is closed once the binding screen is started, so Back from binding
                // does not return here.
                this.finish();
                break;
        }
    }

    private void jumpActivty() {
        // The "0" prefix lets input such as ".5" parse as "0.5", while "12" becomes "012", which
        // still equals 12.
        BigDecimal num = new BigDecimal("0" + edtSubAmt.getText());
        // This string is both what dealwithAmt checks and what becomes subscribe_amt;
        // SubscribeConfirmActivity splits it on the dot and expects a fraction part.
        String amt = FormatUtil.StringFormatWith2Dec(num.toString());
        String resp = dealwithAmt(amt);
        if (TextUtils.isEmpty(resp)) {
            Intent intent = new Intent(this, SubscribeConfirmActivity.class);
            intent.putExtra("fund_name", tvFundName.getText());
            intent.putExtra("fund_code", tvFundCode.getText());
            // Values are passed on as displayed text, so the net value keeps the four-decimal
            // formatting from initView.
            intent.putExtra("fund_netval", tvFundVal.getText());
            intent.putExtra("subscribe_amt", amt);
            startActivity(intent);
        } else {
            // A non-empty result from dealwithAmt is the error message itself, shown here instead
            // of opening the next screen.
            showToast(this, resp, Toast.LENGTH_SHORT);
        }
    }
}
