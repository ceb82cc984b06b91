/*
 * Lets the signed-in user withdraw part or all of their account balance to their bank card.
 * onCreate asks for the balance with request tag 13, and onExchange then fills the amount views
 * and bank label and stores availBalance. The confirm button checks the typed amount against
 * availBalance and the password length, then sends a signed withdrawal request with tag 20. A
 * reply with return_code "0" opens SuccessActivity and closes this screen. availBalance stays null
 * until the balance reply arrives, so the confirm check and the "get all" link depend on that
 * reply coming first.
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
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TypefaceUtil;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 取现
 */
public class EncashActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed as the handler for both requests; it holds the activity only through a weak
     * reference.
     */
    private MyHandler myHandler;
	private TextView tvAmtInt,tvAmtDec,tvBankName;
	private Button btnEncash;
	private EditText edtEncashAmt,edtTradePwd;
	private ImageView IVEncashDel,IVEncashPswdDel;
	/**
	 * availBalance is the two-decimal balance string from the tag 13 reply, or null before it
	 * arrives; encashAmt keeps the amount exactly as it was signed, so the success screen shows
	 * the same value.
	 */
	private String availBalance,encashAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the page-open event before the layout is inflated.
		setOpenActPostBe(PostBeConstant.ENCASH_00);
		setContentView(R.layout.activity_encash);
		initView();

		// Without a connection the balance is never requested, so availBalance stays null and
		// confirm shows the balance error toast.
		if (NetWorkCheck.isNetworkConnect(this)) {
			getAvailBalance();
		} else {
			showToast(this,"当前网络未连接", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
        myHandler = new MyHandler(this);
		tvAmtInt = (TextView) findViewById(R.id.tv_encash_availInt);
		tvAmtDec = (TextView) findViewById(R.id.tv_encash_availDec);
		tvBankName = (TextView) findViewById(R.id.tv_encash_bank);
		btnEncash = (Button) findViewById(R.id.btn_encash_confirm);
		edtEncashAmt = (EditText) findViewById(R.id.edt_encash_amt);
		edtTradePwd = (EditText) findViewById(R.id.edt_encash_pwd);
		IVEncashDel = (ImageView) findViewById(R.id.bt_encash_delete);
		IVEncashDel.setOnClickListener(this);
		IVEncashPswdDel = (ImageView) findViewById(R.id.bt_encash_pswd_delete);
		IVEncashPswdDel.setOnClickListener(this);
		TextView tvGetAll = (TextView) findViewById(R.id.tv_encash_getall);
		tvGetAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtEncashAmt.setText(availBalance);
				sendPostbe(PostBeConstant.ENCASH_01);
			}
		});

		btnEncash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Prefixing "0" makes an empty field parse as 0 and ".5" parse as "0.5"; "12"
				// becomes "012", which is still 12.
				double encashAmt = Double.parseDouble("0" + edtEncashAmt.getText());
				// The event is logged with the raw text before validation, so rejected taps are
				// recorded too.
				sendPostbe(PostBeConstant.ENCASH_02,new String[][]{
						{"withdrawal_amt", edtEncashAmt.getText().toString()}
				});
				if (TextUtils.isEmpty(availBalance)) {
					showToast(EncashActivity.this,"当前余额返回有误,请稍后再试", Toast.LENGTH_SHORT);
				} else {
					double availAmt = Double.parseDouble(availBalance);
					// The checks run in order and only the first failure shows a toast. For
					// example, with balance "100.00" and input 150, the second check fails because
					// 150 > 100.
					if (0d == encashAmt) {
						showToast(EncashActivity.this,"请输入正确金额", Toast.LENGTH_SHORT);
					} else if (encashAmt > availAmt) {
						showToast(EncashActivity.this,"取现金额不可大于账户余额", Toast.LENGTH_SHORT);
					} else if (edtTradePwd.getText().length() < 6) {
						showToast(EncashActivity.this,"请输入6-16位交易密码", Toast.LENGTH_SHORT);
					} else {
						if (NetWorkCheck.isNetworkConnect(EncashActivity.this)) {
							reqEncashConfirm();
						} else {
							showToast(EncashActivity.this,"当前网络未连接", Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});

		// Shows the clear icon while the field has text; the confirm button is enabled only once
		// both this field and the password field are non-empty.
		edtEncashAmt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					IVEncashDel.setVisibility(View.GONE);
				} else {
					IVEncashDel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					btnEncash.setEnabled(false);
				} else {
					// An empty field always disables the button, but a non-empty one enables it
					// only if the other field also has text.
					if (!TextUtils.isEmpty(edtTradePwd.getText())) {
						btnEncash.setEnabled(true);
					}
				}
			}
		});

		edtTradePwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					IVEncashPswdDel.setVisibility(View.GONE);
				} else {
					IVEncashPswdDel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					btnEncash.setEnabled(false);
				} else {
					if (!TextUtils.isEmpty(edtEncashAmt.getText())) {
						btnEncash.setEnabled(true);
					}
				}
			}
		});

		// Applies the light font to both halves of the balance.
		Typeface type = TypefaceUtil.getLightFont(this);
		tvAmtInt.setTypeface(type);
		tvAmtDec.setTypeface(type);
	}

	/**
	 * 取现申请确认
	 */
	private void reqEncashConfirm() {
		// Shows a non-cancelable progress dialog, which onExchange dismisses when the reply
		// arrives.
		dialogRemind("正在取现,请稍候..", false);
		// Sets the shared HelperUtils.httptag flag to 1 before the request, as every request in
		// these screens does.
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();

		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();
		String usrCustId = PersonInfo.getInstance().getUsrCustId();
		// The text is parsed into a BigDecimal and then formatted with two decimals; validation
		// has already rejected zero or empty input.
		encashAmt = FormatUtil.StringFormatWith2Dec("" + new BigDecimal(edtEncashAmt.getText().toString()));
		// The password is sent only as an MD5 hash of NetworkManager.TRADESORT followed by the
		// typed text.
		String tradePwd = md5.getMD5ofStr(NetworkManager.TRADESORT+edtTradePwd.getText());

		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.trade.trust.withdrawal");
		params.put("order_date", date);
		params.put("order_id", merSeqId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		params.put("user_id", usrCustId);
		params.put("amount", encashAmt);
		params.put("trade_password", tradePwd);
		// The signature is MD5 of the parameter values in the same order as the puts, followed by
		// ELSESORT. Any change to a value or to the order must be made here as well.
		params.put("sign", md5.getMD5ofStr("10ttysale.trade.trust.withdrawal"
				+ date + merSeqId + NetworkManager.MERCUSTID + "00" + usrCustId + encashAmt + tradePwd + NetworkManager.ELSESORT));

		// Tag 20 sends the reply to case 20 of onExchange.
		sendAsyncHttpRequestPayUrl(NetworkManager.TRADE, params, "post", myHandler, 20, 20000);
	}

	/**
	 * 查询用户账户余额
	 */
	private void getAvailBalance() {
		dialogRemind("加载中，请稍候..",false);
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();

		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();

		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.query.user.balance.get");
		params.put("order_date", date);
		params.put("order_id", merSeqId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		params.put("user_id", PersonInfo.getInstance().getUsrCustId());

		// Signed the same way: values in put order, then ELSESORT.
		params.put("sign", md5.getMD5ofStr("10ttysale.query.user.balance.get"
				+ date + merSeqId + NetworkManager.MERCUSTID + "00" + PersonInfo.getInstance().getUsrCustId()
				+NetworkManager.ELSESORT));

		// Tag 13 sends the reply to case 13 of onExchange.
		sendAsyncHttpRequestPayUrl(NetworkManager.QUERYUSRACCTBAL, params, "post", myHandler, 13, 20000);
	}

	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		// Dismisses the progress dialog for both replies.
		dialogDismiss();
		switch (netNumber) {
			case 13:
				// The split below expects a dot. For example, "1234.50" splits into "1234", shown
				// through FormatUtil.getInt, and ".50" in the decimal view.
				availBalance = FormatUtil.StringFormatWith2Decimal(jsonData.get("available_balance"));
				String card = PersonInfo.getInstance().getBankCard();
				// Keeps the last four characters of the card number for the "(尾号xxxx)" label.
				card = card.substring(card.length() - 4, card.length());
				String[] arr = availBalance.split("\\.");
				tvAmtInt.setText(FormatUtil.getInt(Double.parseDouble(arr[0])));
				tvAmtDec.setText("." + arr[1]);
				StringBuffer buf = new StringBuffer(PersonInfo.getInstance().getBankName());
				buf.append("(尾号").append(card).append(")");
				tvBankName.setText(buf);
				break;

			case 20:
				// Any return_code other than "0" leaves the form as it is; the dialog has already
				// been dismissed.
				if ("0".equals(jsonData.get("return_code"))) {
					Intent intent = new Intent(this,SuccessActivity.class);
					intent.putExtra("encash_amt",encashAmt);
					startActivity(intent);
					// Finishing means Back from the success screen does not return to this
					// filled-in form.
					finish();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clearing a field fires its TextWatcher, which hides the icon and disables confirm.
		switch (v.getId()) {
			case R.id.bt_encash_delete:
				edtEncashAmt.setText("");
				break;

			case R.id.bt_encash_pswd_delete:
				edtTradePwd.setText("");
				break;
		}
	}


	/**
	 * Static and weakly referenced, so queued messages cannot keep a finished activity alive; its
	 * switch handles no message codes.
	 */
	static class MyHandler extends Handler {
		private WeakReference<EncashActivity> mOuter;

		public MyHandler(EncashActivity activity) {
			mOuter = new WeakReference<EncashActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			EncashActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
					default:
						break;
				}
			}
		}
	}
}
