/*
 * Shows the amount chosen on the previous screen, asks for the trade password and submits the
 * purchase. On creation it fills the labels from the Intent, looks up the fund type in the local
 * database to pick the timing hint, and sends a signed balance query. onExchange handles two
 * replies: request 13 splits the amount between available balance and bank card, and request 19
 * opens SuccessActivity and closes this screen. The confirm button sends the purchase only when
 * the password has at least six characters. subscribeAmt, set in valueSetting, feeds both the
 * balance display and the purchase request.
 */
package com.selrelia.android.tty.activity;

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
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.AmountUtil;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TypefaceUtil;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * <p>
 * 功能说明：申购确认界面
 * </p>
 */
public class SubscribeConfirmActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvFundName, tvFundCode, tvFundVal, tvAmtInt, tvAmtDec, tvUpperCase, tvAvailTip;
    private TextView tvAvailAmtInt, tvAvailAmtDec, tvBankName, tvBankInt, tvBankDec, tvTimeHint;
    private EditText edtTradePwd;
    private DbDao dbDao;
    /**
     * Purchase amount as received in the "subscribe_amt" extra. It must contain a dot followed by
     * a fraction, because valueSetting and dealAvailBalance both split on it.
     */
    private String subscribeAmt;
    private ImageView btTradePwdDel;
    private Button btnConfirm;
    /**
     * Result of isCurrencyOrQDII; here only the value 3 changes the hint text.
     */
    private int fundTypeCode;
    /**
     * Passed with each request; its handleMessage acts on no message type, so all replies are
     * handled in onExchange.
     */
    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOpenActPostBe(PostBeConstant.BUY_CONFIRM_00);

        setContentView(R.layout.activity_subscribe_confirm);
        initView();
        // Must follow initView, because the balance reply is processed with the subscribeAmt that
        // valueSetting assigns.
        getAvailBalance();
    }

    /**
     *
     * 功能描述： 页面初始化<br>
     */
    private void initView() {
        // The handler is created first, since both requests pass it along.
        myHandler = new MyHandler(this);
        tvFundName = (TextView) findViewById(R.id.tv_subfirm_fname);
        tvFundCode = (TextView) findViewById(R.id.tv_subfirm_fcode);
        tvFundVal = (TextView) findViewById(R.id.tv_subfirm_netval);
        tvAmtInt = (TextView) findViewById(R.id.tv_subfirm_amtInt);
        tvAmtDec = (TextView) findViewById(R.id.tv_subfirm_amtDec);
        tvUpperCase = (TextView) findViewById(R.id.tv_subfirm_amtUp);
        tvAvailTip = (TextView) findViewById(R.id.tv_subfirm_avltip);
        tvAvailAmtInt = (TextView) findViewById(R.id.tv_subfirm_availInt);
        tvAvailAmtDec = (TextView) findViewById(R.id.tv_subfirm_availDec);
        tvBankName = (TextView) findViewById(R.id.tv_subfirm_bank);
        tvBankInt = (TextView) findViewById(R.id.tv_subfirm_bankInt);
        tvBankDec = (TextView) findViewById(R.id.tv_subfirm_bankDec);
        tvTimeHint = (TextView) findViewById(R.id.tv_subfirm_hint);
        edtTradePwd = (EditText) findViewById(R.id.edt_subfirm_pwd);
        btTradePwdDel = (ImageView) findViewById(R.id.bt_sub_pswd_delete);
        btTradePwdDel.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btn_subfirm_confirm);
        typefaceSetting();
        valueSetting();
        edtTradePwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    btTradePwdDel.setVisibility(View.GONE);
                } else {
                    btTradePwdDel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                //判断输入框是否合法
                if (TextUtils.isEmpty(s.toString())) {
                    btnConfirm.setEnabled(false);
                } else {
                    btnConfirm.setEnabled(true);
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is logged before the password length check, so the event is recorded
                // even when the toast is shown.
                sendPostbe(PostBeConstant.BUY_CONFIRM_01, new String[][] { { "purchase_amt", subscribeAmt } });
                // Only the lower bound of six characters is checked here.
                if (edtTradePwd.getText().toString().length() < 6) {
                    showToast(SubscribeConfirmActivity.this, "请输入6-16位交易密码", Toast.LENGTH_SHORT);
                } else {
                    subscribeConfirm();
                }
            }
        });
    }

    /**
     *
     * 功能描述：申购提交 <br>
     */
    private void subscribeConfirm() {
        // The progress dialog stays up until onExchange dismisses it when a reply arrives.
        dialogRemind("正在申请购买,请稍候..", false);
        HelperUtils.httptag = 1;
        MD5Hash md5 = new MD5Hash();
        String date = getPayUrlDate();
        String seqId = createMerSeqId();
        String usrCustId = PersonInfo.getInstance().getUsrCustId();
        // The password is sent as the MD5 of NetworkManager.TRADESORT followed by the typed text,
        // and this hashed value also goes into the sign.
        String transPwd = md5.getMD5ofStr(NetworkManager.TRADESORT + edtTradePwd.getText());
        RequestParams parms = new RequestParams();
        parms.put("version", "10");
        parms.put("method", "ttysale.trade.trust.buy");
        parms.put("order_date", date);
        parms.put("order_id", seqId);
        parms.put("agent_id", NetworkManager.MERCUSTID);
        parms.put("sign_method", "00");
        parms.put("user_id", usrCustId);
        parms.put("amount", subscribeAmt);
        parms.put("fund_code", tvFundCode.getText());
        parms.put("risk_check", "N");
        parms.put("auto_save", "Y");
        parms.put("trade_password", transPwd);
        // The sign concatenates the parameter values in the order they are put, with "NY" standing
        // for risk_check "N" and auto_save "Y", then NetworkManager.ELSESORT; changing either flag
        // means changing this string too.
        parms.put("sign",
                md5.getMD5ofStr("10" + "ttysale.trade.trust.buy" + date + seqId + NetworkManager.MERCUSTID + "00" + usrCustId + subscribeAmt + tvFundCode.getText() + "NY" + transPwd + NetworkManager.ELSESORT));
        // 19 is the request number matched in onExchange to open the success screen.
        sendAsyncHttpRequestPayUrl(NetworkManager.TRADE, parms, "post", myHandler, 19, 20000);
    }

    /**
     *
     * 功能描述：可取余额查询 <br>
     */
    private void getAvailBalance() {
        // Dismissed at the start of onExchange.
        dialogRemind("加载中，请稍候。", false);

        HelperUtils.httptag = 1;
        //启动服务器访问
        MD5Hash md5 = new MD5Hash();
        String date = getPayUrlDate();
        String seqId = createMerSeqId();
        RequestParams parms = new RequestParams();
        parms.put("version", "10");
        parms.put("method", "ttysale.query.user.balance.get");
        parms.put("order_date", date);
        parms.put("order_id", seqId);
        parms.put("agent_id", NetworkManager.MERCUSTID);
        parms.put("sign_method", "00");
        parms.put("user_id", PersonInfo.getInstance().getUsrCustId());
        parms.put("sign", md5.getMD5ofStr("10" + "ttysale.query.user.balance.get" + date + seqId + NetworkManager.MERCUSTID + "00" + PersonInfo.getInstance().getUsrCustId() + NetworkManager.ELSESORT));
        // 13 is the request number matched in onExchange to show the balance split.
        sendAsyncHttpRequestPayUrl(NetworkManager.QUERYUSRACCTBAL, parms, "post", myHandler, 13, 20000);
    }

    /**
     * Holds only a weak reference, so a pending message does not keep a finished activity
     * reachable; its switch has just a default branch.
     */
    static class MyHandler extends Handler {

        private WeakReference<SubscribeConfirmActivity> mOuter;

        public MyHandler(SubscribeConfirmActivity activity) {
            mOuter = new WeakReference<SubscribeConfirmActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SubscribeConfirmActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        // Runs for every reply, including any netNumber not handled below, so the progress dialog
        // never stays up after a response.
        dialogDismiss();
        switch (netNumber) {
            case 13:
                // available_balance is formatted with two decimals before dealAvailBalance splits
                // it on the dot.
                String availBal = FormatUtil.StringFormatWith2Decimal(jsonData.get("available_balance"));
                dealAvailBalance(availBal);
                break;
            case 19:
                Intent intent = new Intent(SubscribeConfirmActivity.this, SuccessActivity.class);
                startActivity(intent);
                // Closed so that Back from SuccessActivity does not return to this confirmation.
                this.finish();
                break;
        }
    }

    /**
     *
     * 功能描述：处理可用金额 <br>
     *
     * @param avlBal 可用余额
     */
    private void dealAvailBalance(String avlBal) {
        BigDecimal amt = new BigDecimal(subscribeAmt);
        BigDecimal avlAmt = new BigDecimal(avlBal);
        // When the balance is short, the remainder is shown against the bank card. For example,
        // amount 100.00 and balance 30.50 leave 69.50, shown as "69" and ".50元" beside the bank
        // name and the last four card digits.
        if (avlAmt.doubleValue() < amt.doubleValue()) {
            String card = PersonInfo.getInstance().getBankCard();
            card = card.substring(card.length() - 4, card.length());
            StringBuffer buf = new StringBuffer(PersonInfo.getInstance().getBankName());
            buf.append("(尾号").append(card).append(")");
            tvBankName.setText(buf);
            // Both values have two decimals, so the difference also has scale 2 and arrBal[1]
            // holds at least two digits for the substring below.
            String[] arrBal = (amt.subtract(avlAmt) + "").split("\\.");
            BigDecimal num = new BigDecimal(arrBal[0]);
            tvBankInt.setText(FormatUtil.getInt(num.doubleValue()));

            tvBankDec.setText("." + arrBal[1].substring(0, 2) + "元");
            // With a zero balance the whole available-balance line is hidden, leaving only the
            // card portion.
            if (avlAmt.doubleValue() == 0) {
                tvAvailTip.setVisibility(View.GONE);
                tvAvailAmtInt.setVisibility(View.GONE);
                tvAvailAmtDec.setVisibility(View.GONE);
            } else {
                setAvailAmt(avlBal);
            }
        } else {
            // The balance covers the amount, so only the balance is shown and all card views are
            // hidden.
            setAvailAmt(avlBal);
            tvBankName.setVisibility(View.GONE);
            tvBankInt.setVisibility(View.GONE);
            tvBankDec.setVisibility(View.GONE);
        }
    }

    private void setAvailAmt(String avlBal) {
        // avlBal is expected as integer part, dot, fraction; the integer part goes through
        // FormatUtil.getInt and the fraction is shown unchanged.
        String[] arr = avlBal.split("\\.");
        tvAvailAmtInt.setText(FormatUtil.getInt(Double.parseDouble(arr[0])));
        tvAvailAmtDec.setText("." + arr[1] + "元");
    }

    /**
     *
     * 功能描述：字体设置 <br>
     */
    private void typefaceSetting() {
        Typeface type = TypefaceUtil.getLightFont(this);
        tvFundCode.setTypeface(type);
        tvFundVal.setTypeface(type);
        tvAmtInt.setTypeface(type);
        tvAmtDec.setTypeface(type);
        tvAvailAmtInt.setTypeface(type);
        tvAvailAmtDec.setTypeface(type);
        tvBankInt.setTypeface(type);
        tvBankDec.setTypeface(type);
    }

    /**
     *
     * 功能描述：页面赋值 <br>
     * 1.基金名称
     * 2.基金代码
     * 3.最新净值
     * 4.申购金额
     * 5.大写申购金额
     */
    private void valueSetting() {
        Intent intent = getIntent();
        tvFundName.setText(intent.getStringExtra("fund_name"));
        tvFundCode.setText(intent.getStringExtra("fund_code"));
        tvFundVal.setText(intent.getStringExtra("fund_netval"));

        dbDao = new DbDao(this, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
        // The fund type is looked up locally by the fund code from the Intent, not by the
        // displayed text.
        fundTypeCode = dbDao.isCurrencyOrQDII(getIntent().getStringExtra("fund_code"));

        // 3 表示 QDII 基金
        if (fundTypeCode == 3) {
            tvTimeHint.setText(getResources().getString(R.string.subconfirm_hint_qdii));
        } else {
            tvTimeHint.setText(getResources().getString(R.string.subconfirm_hint_other));
        }

        subscribeAmt = intent.getStringExtra("subscribe_amt");
        // For example, "1500.00" splits into "1500", formatted by FormatUtil.getInt, and "00",
        // shown as ".00元".
        String[] amtArr = subscribeAmt.split("\\.");
        tvAmtInt.setText(FormatUtil.getInt(Double.parseDouble(amtArr[0])));
        tvAmtDec.setText("." + amtArr[1] + "元");
        // The uppercase wording is built from the full amount string, not from the two split
        // parts.
        tvUpperCase.setText(AmountUtil.amtCaseChange(subscribeAmt));
    }

    /**
     *
     * 功能描述：清空交易密码输入框 <br>
     *
     * @param v 事件源
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sub_pswd_delete: {
                // Clearing the field fires the watcher, which hides this button and disables the
                // confirm button.
                edtTradePwd.setText("");
                break;
            }
        }
    }
}
