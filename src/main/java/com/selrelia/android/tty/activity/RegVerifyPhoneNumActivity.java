package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.entity.RegisterUserInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.MyCountDownTimer;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class RegVerifyPhoneNumActivity extends BaseActivity implements View.OnClickListener {

	/** 手机号 */
	private EditText edtPhoneNumber;
	private EditText edtSmsCode;
	private TextView tvSendSmsCode;
	private ImageView imvPhoneNumberDel;
	private ImageView imvSmsCodeDel;

	/** 同意 */
	private CheckBox cbIsCheck;
	/** 同意的协议 */
	private TextView tvPro1;
	private TextView tvPro2;
	/** 下一步 */
	private Button btnNext;

	/** 输入手机号 **/
	private String phoneNumber;
	/** 输入验证码 **/
	private String smsCode;

	/**
	 * Built anew for each code sent and set to null by cancelTimer, so later cancelTimer calls do
	 * nothing.
	 */
	private MyCountDownTimer timer;
	/**
	 * Set to the current screen in init, giving static access to it.
	 */
	public static Activity instance;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				showToast(_activity, (String) msg.obj, 2000);
				break;
			// The countdown is stopped before leaving so it no longer drives the send link, and
			// the number is stored in the RegisterUserInfo singleton before RegUserIdActivity
			// starts.
			case 12:
				showToast(_activity, (String) msg.obj, 2000);
				cancelTimer();
				// phoneNumber is the value read on the last Next click, not necessarily the
				// field's current text.
				RegisterUserInfo.getInstance().setUserMobile(phoneNumber);
				// 验证码验证通过则跳转到下一个界面
				Intent intent = new Intent(RegVerifyPhoneNumActivity.this, RegUserIdActivity.class);
				startActivity(intent);
				break;
			// The registration state was already acted on in onExchange; this case only shows
			// msg.obj.
			case 39:
				showToast(_activity, (String) msg.obj, 2000);
				// 获取用户信息判断是否为注册用户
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
		setOpenActPostBe(PostBeConstant.REG_PHONE_00);
		setContentView(R.layout.activity_reg_verify_phone_num);
		// initViews must run first, because init attaches listeners to the views it looks up.
		initViews();
		init();
	}

	private void initViews() {
		edtPhoneNumber = (EditText) findViewById(R.id.edt_phone_number);
		edtSmsCode = (EditText) findViewById(R.id.edt_smscode);
		tvSendSmsCode = (TextView) findViewById(R.id.tv_sendcode);
		imvPhoneNumberDel = (ImageView) findViewById(R.id.imv_phone_number_delete);
		imvSmsCodeDel = (ImageView) findViewById(R.id.imv_sms_code_delete);
		cbIsCheck = (CheckBox) findViewById(R.id.checkbox_agree);
		tvPro1 = (TextView) findViewById(R.id.tv_phone_number_pro1);
		tvPro2 = (TextView) findViewById(R.id.tv_phone_number_pro2);
		btnNext = (Button) findViewById(R.id.btn_next);
	}

	private void init() {
		instance = this;
		// setViewOnClickListener skips null views, so a missing id in the layout is passed over
		// here rather than throwing.
		setViewOnClickListener(tvSendSmsCode, imvPhoneNumberDel, imvSmsCodeDel, tvPro1, tvPro2, btnNext);
		cbIsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeBtnState();
			}
		});

		// Each watcher gets its field's id, so one class can tell which delete icon to toggle.
		edtPhoneNumber.addTextChangedListener(new EditTextWatcher(R.id.edt_phone_number));
		edtSmsCode.addTextChangedListener(new EditTextWatcher(R.id.edt_smscode));

		// 点击到这个界面，清除掉数据
		RegisterUserInfo.getInstance().clearData();
	}

	/** 输入框内容监听，控制删除按钮和下一步按钮状态 */
	private class EditTextWatcher implements TextWatcher {
		/**
		 * Layout id of the watched field, matched by the switch in onTextChanged.
		 */
		private int id;

		public EditTextWatcher(int id) {
			this.id = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The delete icon becomes INVISIBLE rather than GONE when the text is empty, so it
			// keeps its space in the layout.
			switch (id) {
			case R.id.edt_phone_number:
				imvPhoneNumberDel.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
				break;
			case R.id.edt_smscode:
				imvSmsCodeDel.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
				break;
			default:
				break;
			}
			// Re-evaluated on every text change in either field, so Next follows both fields.
			changeBtnState();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sendcode:
			sendPostbe(PostBeConstant.REG_PHONE_01);
			// Read at click time and kept in phoneNumber, which onExchange later uses to request
			// the SMS code.
			phoneNumber = edtPhoneNumber.getText().toString();
			// Only the length is checked, so any 11 characters pass; a 10-character entry, for
			// example, gets the toast and no request is sent.
			if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
				// 判断手机号码是否注册过天天赢账号
				checkUserMobile(phoneNumber);
			} else {
				showToast(_activity, "请输入11位手机号码", 3000);
			}
			break;
		case R.id.btn_next:
			sendPostbe(PostBeConstant.REG_PHONE_02);
			phoneNumber = edtPhoneNumber.getText().toString();
			smsCode = edtSmsCode.getText().toString();
			// The code's format is not checked here; the server's reply decides whether it passes.
			checkSmsCode(phoneNumber, smsCode);
			break;
		case R.id.imv_phone_number_delete:
			if (edtPhoneNumber != null) {
				// Setting null clears the field and fires the watcher, which hides the icon and
				// re-evaluates Next.
				edtPhoneNumber.setText(null);
			}
			break;
		case R.id.imv_sms_code_delete:
			if (edtSmsCode != null) {
				edtSmsCode.setText(null);
			}
			break;
		// Both agreement links open the same viewer, passing a title and a bundled asset page as
		// extras.
		case R.id.tv_phone_number_pro1:
			Intent pro1 = new Intent(RegVerifyPhoneNumActivity.this, RegisterProtocolActivity.class);
			pro1.putExtra("protocol_name", "开户协议");
			pro1.putExtra("protocol_url", "file:///android_asset/protocol_1.html");
			startActivity(pro1);
			break;
		case R.id.tv_phone_number_pro2:
			Intent pro2 = new Intent(RegVerifyPhoneNumActivity.this, RegisterProtocolActivity.class);
			pro2.putExtra("protocol_name", "投资人权益须知");
			pro2.putExtra("protocol_url", "file:///android_asset/protocol_2.html");
			startActivity(pro2);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断手机号码是否注册过天天赢账号
	 * @param phoneNum 要判断的手机号
	 */
	private void checkUserMobile(String phoneNum) {
		// Each request method stops with a toast when offline, so no prompt is shown and
		// onExchange is not reached for that click.
		if (!NetWorkCheck.isNetworkConnect(RegVerifyPhoneNumActivity.this)) {
			Toast.makeText(RegVerifyPhoneNumActivity.this, "网络未连接！", Toast.LENGTH_SHORT).show();
		} else {
			// The prompt shown here is dismissed at the start of onExchange.
			dialogRemind("正验证手机号码,请稍候", false);
			HelperUtils.httptag = 1;
			MD5Hash md5 = new MD5Hash();
			String date = getPayUrlDate();
			String merSeqId = createMerSeqId();
			RequestParams params = new RequestParams();// 建立http体
			params.put("version", "10");
			params.put("method", "ttysale.query.user.info.get");
			params.put("order_date", date);
			params.put("order_id", merSeqId);
			params.put("agent_id", NetworkManager.MERCUSTID);
			params.put("sign_method", "00");
			params.put("user_mobile", phoneNum);
			params.put("login_type", "02");
			// The sign is the MD5 of the parameter values in the order they are put, followed by
			// NetworkManager.ELSESORT; adding, removing or reordering a parameter means changing
			// this chain the same way.
			String selfSign = md5.getMD5ofStr(new StringBuilder().append("10")
					.append("ttysale.query.user.info.get").append(date).append(merSeqId).append(NetworkManager.MERCUSTID)
					.append("00").append(phoneNum).append("02").append(NetworkManager.ELSESORT)
					.toString());
			params.put("sign", selfSign);
			// Tag 39 selects the onExchange case that reads register_stat.
			sendAsyncHttpRequestPayUrl(NetworkManager.USERINFO_GET, params, "post", mHandler, 39, 20000);
		}
	}

	private void sendActivationCode(String tel) {
		if (!NetWorkCheck.isNetworkConnect(RegVerifyPhoneNumActivity.this)) {
			Toast.makeText(RegVerifyPhoneNumActivity.this, "网络未连接！", Toast.LENGTH_SHORT).show();
		} else {
			dialogRemind("正在发送短信验证码，请稍候。", false);
			HelperUtils.httptag = 1;
			MD5Hash md5 = new MD5Hash();
			String date = getPayUrlDate();
			String merSeqId = createMerSeqId();
			RequestParams params = new RequestParams();// 建立http体
			params.put("version", "10");
			params.put("method", "ttysale.addon.smscode.send");
			params.put("order_date", date);
			params.put("order_id", merSeqId);
			params.put("agent_id", NetworkManager.MERCUSTID);
			params.put("sign_method", "00");
			params.put("mobile", tel);
			// Uses the same signing scheme over version, method, date, order id, agent, sign
			// method and mobile.
			String selfSign = md5.getMD5ofStr(new StringBuilder().append("10")
					.append("ttysale.addon.smscode.send").append(date).append(merSeqId).append(NetworkManager.MERCUSTID)
					.append("00").append(tel).append(NetworkManager.ELSESORT).toString());
			params.put("sign", selfSign);
			// Tag 11 makes onExchange report that the code was sent.
			sendAsyncHttpRequestPayUrl(NetworkManager.SENDCODE, params, "post", mHandler, 11, 20000);
		}
	}

	/**
	 * 验证短信验证码
	 */
	private void checkSmsCode(String phoneNum, String code) {
		if (!NetWorkCheck.isNetworkConnect(RegVerifyPhoneNumActivity.this)) {
			Toast.makeText(RegVerifyPhoneNumActivity.this, "网络未连接！", Toast.LENGTH_SHORT).show();
		} else {
			dialogRemind("正在验证信息，请稍候。", false);
			HelperUtils.httptag = 1;
			MD5Hash md5 = new MD5Hash();
			String date = getPayUrlDate();
			String merSeqId = createMerSeqId();
			RequestParams params = new RequestParams();// 建立http体
			params.put("version", "10");
			params.put("method", "ttysale.addon.smscode.check");
			params.put("order_date", date);
			params.put("order_id", merSeqId);
			params.put("agent_id", NetworkManager.MERCUSTID);
			params.put("sign_method", "00");
			params.put("mobile", phoneNum);
			params.put("sms_code", code);
			// Here the SMS code follows the mobile in the chain, matching their order in params.
			String selfSign = md5.getMD5ofStr(new StringBuilder().append("10")
					.append("ttysale.addon.smscode.check").append(date).append(merSeqId).append(NetworkManager.MERCUSTID)
					.append("00").append(phoneNum).append(code).append(NetworkManager.ELSESORT)
					.toString());
			params.put("sign", selfSign);
			// Tag 12 leads through onExchange to mHandler case 12, which moves to the next screen.
			sendAsyncHttpRequestPayUrl(NetworkManager.CHECKSMSCODE, params, "post", mHandler, 12, 20000);
		}
	}

	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);
		// The progress prompt is dismissed first, whatever the tag.
		dialogDismiss();
		// For tags other than 11, 12 and 39, msg.what stays 0 and the handler's default case
		// ignores the message.
		Message msg = mHandler.obtainMessage();
		switch (netNumber) {
		case 11:
			msg.obj = "短信验证码已发送，请注意查收";
			msg.what = 11;
			break;
		case 12:
			msg.obj = "短信验证码验证通过";
			msg.what = 12;
			break;
		case 39:
			String register_stat = filterJsonValue(jsonData, "register_stat");
			// 注册状态为 I 或 F 时发送验证码并开始倒计时
			if ("I".equals(register_stat) || "F".equals(register_stat)) {
				// Uses the phoneNumber saved when the send link was clicked.
				sendActivationCode(phoneNumber);
				// refreshTimer binds a fresh MyCountDownTimer to the send link on each call.
				refreshTimer();
			// 状态为 R 或 S 提示手机号已注册，其他情况显示返回描述
			} else if("R".equals(register_stat) || "S".equals(register_stat)){
				showToast(_activity, "该手机号已注册过天天盈账号，请更换其他手机号", 2000);
			} else {
				showToast(_activity, filterJsonValue(jsonData, "return_message"), 2000);
			}
			msg.what = 39;
			break;
		default:
			break;
		}
		mHandler.sendMessage(msg);
	}

	private void setViewOnClickListener(View... view) {
		for (View mViews : view) {
			if (mViews != null) {
				mViews.setOnClickListener(this);
			}
		}
	}

	/**
	 * Next is enabled only when both fields have text and the agreement box is checked; for
	 * example, filled fields with the box unchecked leave it disabled.
	 */
	private void changeBtnState() {
		btnNext.setEnabled(!TextUtils.isEmpty(edtSmsCode.getText())
				&& !TextUtils.isEmpty(edtPhoneNumber.getText())
				&& cbIsCheck.isChecked());
	}

	private void refreshTimer() {
		if (tvSendSmsCode != null) {
			timer = new MyCountDownTimer(this, tvSendSmsCode);
			timer.start();
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancelTimer();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not keep running after the screen is gone.
		cancelTimer();
	}

}
