/*
 * Shows a fund sell (redeem) confirmation screen built from Intent extras, and submits the sale
 * once the user types a trade password. onCreate wires the views in init and, only when the
 * redeemToaccount extra is "Y", requests the quick-arrival parameters; onStart then fills the text
 * from the extras. Confirm hashes the password, signs the parameters with MD5 and posts them with
 * tag 23, while the parameter query uses tag 28; onExchange switches on those tags to show the
 * quick-pay rate or open the success screen. redeemAmt, redeemCashto and redeemOver are filled in
 * setTextInfo and reused by redeemConfirm and the click event.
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

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.ShareUtil;
import com.selrelia.android.tty.utils.TypefaceUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * 赎回确认页面
 */
public class RedeemConfirmActivity extends BaseActivity implements
		View.OnClickListener {

	// views
	private TextView tvToAccountType, tvToAccountHint, tvAccountParameter,
			tvFundName, tvNetVal, tvFundNum, tvShareOwn, redeem_shareDec,
			redeem_shareUp, redeem_cashto_type, redeem_over_type,
			redeem_shareInt;

	private Button btn_confirm;// 确认
	private EditText redeem_psw_ed;
	private ImageView btTradePwdDel_re;

	/**
	 * Copied from the redeemShare, redeemCashto and redeemOver extras in setTextInfo; each is
	 * later sent both as a request field and inside the signed string.
	 */
	private String redeemAmt = null,redeemCashto,redeemOver;

	// 网络请求回调处理器，结果由onExchange处理
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setOpenActPostBe(PostBeConstant.REDEEM_CONFIRM_00);

		setContentView(R.layout.activity_redeem_confirm);

		// 初始化组件
		init();

		// The redeemToaccount extra is required here, since equals is called on it directly; only
		// "Y" triggers the rate query and shows the rate hint line.
		if (getIntent().getStringExtra("redeemToaccount").equals("Y")) {
			checkRedeemParameter();
			tvAccountParameter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void init() {

		tvToAccountType = (TextView) findViewById(R.id.redeemconfirm_toaccount_type);
		// Any value other than "N" is shown as fast arrival.
		tvToAccountType.setText(getIntent().getStringExtra("redeemToaccount")
				.equals("N") ? "普通到账" : "快速到账");
		tvToAccountHint = (TextView) findViewById(R.id.redeemconfirm_tip);
		tvToAccountHint
				.setText(getIntent().getStringExtra("redeemToaccountHint"));
		tvAccountParameter = (TextView) findViewById(R.id.redeemconfirm_payquick_hint);
		tvFundName = (TextView) findViewById(R.id.tv_redeemconfirm_fname);
		tvFundNum = (TextView) findViewById(R.id.tv_redeemconfirm_fcode);
		tvNetVal = (TextView) findViewById(R.id.tv_redeemconfirm_netval);
		tvShareOwn = (TextView) findViewById(R.id.tv_redeem_share);

		btTradePwdDel_re = (ImageView) findViewById(R.id.bt_redeem_pswd_delete);
		btTradePwdDel_re.setOnClickListener(this);
		redeem_psw_ed = (EditText) findViewById(R.id.redeem_confirm_psw);

		redeem_shareUp = (TextView) findViewById(R.id.tv_redeem_shareUp);
		redeem_shareInt = (TextView) findViewById(R.id.tv_redeem_shareInt);
		redeem_shareDec = (TextView) findViewById(R.id.tv_redeem_shareDec);
		redeem_cashto_type = (TextView) findViewById(R.id.redeem_chashto_type);
		redeem_over_type = (TextView) findViewById(R.id.redeem_over_type);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// Starts disabled; afterTextChanged below enables it as soon as the password field holds
		// any text.
		btn_confirm.setEnabled(false);

		redeem_psw_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The clear icon is shown only while the password field has text.
				if (TextUtils.isEmpty(s)) {

					btTradePwdDel_re.setVisibility(View.GONE);
				}

				else {

					btTradePwdDel_re.setVisibility(View.VISIBLE);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s.toString())) {
					btn_confirm.setEnabled(false);
				} else {
					btn_confirm.setEnabled(true);
				}

			}

		});
		btn_confirm.setOnClickListener(this);

	}

	/**
	 * 数据填充
	 */
	private void setTextInfo() {

		tvFundName.setText(getIntent().getStringExtra("fundName"));
		tvFundNum.setText(getIntent().getStringExtra("fundCode"));
		tvNetVal.setText(getIntent().getStringExtra("netValue"));
		tvShareOwn.setText(getIntent().getStringExtra("avlShare"));
		redeemAmt = getIntent().getStringExtra("redeemShare");
		redeemCashto = getIntent().getStringExtra("redeemCashto");
		redeemOver = getIntent().getStringExtra("redeemOver");
		// redeemShare must contain a decimal point, or amtArr[1] is out of range; for example
		// "1234.56" shows "1234" through FormatUtil.getInt and ".56份" beside it.
		String[] amtArr = redeemAmt.split("\\.");
		redeem_shareInt.setText(FormatUtil.getInt(Double
				.parseDouble(amtArr[0])));

		redeem_shareDec.setText("." + amtArr[1] + "份");
		// An amount of exactly "0.00" gets a fixed text; any other amount is converted by
		// ShareUtil.amtCaseChange.
		redeem_shareUp.setText("0.00".equals(redeemAmt) ? "零点零零份"
				: ShareUtil.amtCaseChange(redeemAmt));
		// "Y" means keep selling the excess part; any other value means give it up.
		redeem_over_type.setText(redeemOver.equals("Y") ? "继续卖出"
				: "放弃超额部分");
		redeem_cashto_type.setText(redeemCashto.equals("Y")?"绑定银行卡":"天天盈账户");

		Typeface type = TypefaceUtil.getLightFont(this); // 获得字库
		tvFundNum.setTypeface(type);
		tvNetVal.setTypeface(type);
		tvShareOwn.setTypeface(type);
		redeem_shareInt.setTypeface(type);
		redeem_shareDec.setTypeface(type);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the fields and the three amount strings are read from the intent
		// again whenever the screen becomes visible.
		setTextInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_redeem_pswd_delete: // 删除交易密码
			redeem_psw_ed.setText("");
			break;
		case R.id.btn_confirm: // 点击确认
			// A password of only spaces trims to empty, so no sale is sent in that case.
			String psdStr = redeem_psw_ed.getText().toString().trim();
			if (!TextUtils.isEmpty(psdStr)) {
				redeemConfirm(psdStr);
			}
			// The event is recorded on every confirm click, whether or not redeemConfirm was
			// called.
			sendPostbe(PostBeConstant.REDEEM_CONFIRM_01,
					new String[][] {{"sell_share",redeemAmt}, {"fund_code", tvFundNum.getText().toString()}});

			break;

		default:
			break;
		}

	}

	// 快速到账参数查询
	public void checkRedeemParameter() {
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();
		String date = getPayUrlDate(); // 交易日期
		String merSeqId = createMerSeqId(); // 交易流水号

		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.query.sale.parameter.get");
		params.put("order_date", date);
		params.put("order_id", merSeqId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		params.put("fund_code", getIntent().getStringExtra("fundCode"));
		params.put("quick_pay", "Y");
		params.put("auto_cash", getIntent().getStringExtra("redeemCashto"));
		// The signature is the MD5 of the same values in the same order as the params above,
		// followed by NetworkManager.ELSESORT; adding or reordering a field means changing this
		// string in step.
		params.put("sign", md5.getMD5ofStr("10"
				+ "ttysale.query.sale.parameter.get" + date + merSeqId
				+ NetworkManager.MERCUSTID + "00"
				+ getIntent().getStringExtra("fundCode") + "Y"
				+ getIntent().getStringExtra("redeemCashto")
				+ NetworkManager.ELSESORT));
		// Tag 28 is the value the onExchange switch routes to dealWithRedeemParameter.
		sendAsyncHttpRequestPayUrl(NetworkManager.REDEEMPARAMETER, params,
				"post", myHandler, 28, 20000);
	}

	private void redeemConfirm(String psdStr) {
		dialogRemind("正在卖出,请稍候..", false);
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();
		String date = getPayUrlDate(); // 交易日期
		String merSeqId = createMerSeqId(); // 交易流水号
		// The password is sent only as the MD5 of NetworkManager.TRADESORT followed by the typed
		// text, and that hash is also part of the signed string.
		String transPwd = md5.getMD5ofStr(NetworkManager.TRADESORT
				+ psdStr);

		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.trade.trust.sale");
		params.put("order_date", date);
		params.put("order_id", merSeqId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		params.put("user_id", PersonInfo.getInstance().getUsrCustId());
		params.put("amount", redeemAmt);
		// Reads the fund code shown on screen, which setTextInfo filled from the fundCode extra.
		params.put("fund_code", tvFundNum.getText());
		params.put("block_redemption", redeemOver);
		params.put("auto_cash", redeemCashto);
		params.put("quick_pay",
				getIntent().getStringExtra("redeemToaccount"));
		params.put("trade_password", transPwd);
		params.put("sign", md5.getMD5ofStr("10"
				+ "ttysale.trade.trust.sale" + date + merSeqId
				+ NetworkManager.MERCUSTID + "00"
				+ PersonInfo.getInstance().getUsrCustId() + redeemAmt
				+ tvFundNum.getText() + redeemOver + redeemCashto +
				getIntent().getStringExtra("redeemToaccount") + transPwd + NetworkManager.ELSESORT));
		sendAsyncHttpRequestPayUrl(NetworkManager.REDEEMCONFIRM, params,
				"post", myHandler, 23, 20000);
	}

	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);
		System.out.println(")))))))))))"+netNumber);
		switch (netNumber) {
		case 23:
			// Closes the progress dialog opened in redeemConfirm, then shows the success screen
			// and finishes so Back does not return to this confirmation.
			dialogDismiss();
			MyApplication.getInstance().println("jsonData====" + jsonData.toString());
			Intent intent = new Intent(RedeemConfirmActivity.this,
					SuccessRedeemActivity.class);
			startActivity(intent);
			finish();
			break;
		case 28:
			dealWithRedeemParameter(jsonData);
			break;
		default:
			break;
		}
	}
	/**
	 * A null map or a reply without quick_pay_rate leaves the hint unchanged; a rate of "0.1"
	 * yields the hint text followed by "0.1%".
	 */
	private void dealWithRedeemParameter(HashMap<String, String> myJson) {
		if (myJson != null) {

			if (myJson.containsKey("quick_pay_rate")) {

				String toAccountParameter = getResources().getString(
						R.string.redeemconfirm_paytype_hint)
						+ myJson.get("quick_pay_rate") + "%";
				tvAccountParameter.setText(toAccountParameter);
			}
		}
	}
}
