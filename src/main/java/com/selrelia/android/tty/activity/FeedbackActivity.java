/*
 * Collects a feedback text and an optional phone number, validates them, and sends them as a
 * signed GET request. onClick hides the keyboard and reads both fields. checkSubmit decides
 * whether to send, and submit builds eleven key/value rows, adds an MD5 checkvalue over a fixed
 * order of their values, and sends them with tag 21. It then logs an event, opens
 * FeedbackSucActivity and finishes without waiting for the reply.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.EditTextInputUtils;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TimeUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_advice, et_tel;
	private TextView tv_send;
	/**
	 * These hold the field values read at the last send tap.
	 */
	private String s_advice, s_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's activity list.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback);

		tv_send = (TextView) findViewById(R.id.fb_send);
		tv_send.setOnClickListener(this);
		et_advice = (EditText) findViewById(R.id.fb_advice);
		et_tel = (EditText) findViewById(R.id.fb_tel);

		setOpenActPostBe(PostBeConstant.SIDE_FEEDBACK_00);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fb_send:
			EditTextInputUtils.hideSoftInput(et_advice, this);
			EditTextInputUtils.hideSoftInput(et_tel, this);

			// The advice text is trimmed but the phone text is not.
			s_advice = et_advice.getText().toString().trim();
			s_tel = et_tel.getText().toString();

			// checkSubmit returns 1 to block sending and 2 to allow it.
			if (checkSubmit(s_advice, s_tel) != 1) {
				submit(s_advice, s_tel);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否可以提交
	 * 
	 * @param dm_content
	 *            提交字符内容
	 * @param dm_tel
	 *            手机号码
	 * @return 1 不可提交，2 可提交
	 */
	private int checkSubmit(String dm_content, String dm_tel) {
		// Starts as "blocked", and only the two valid branches set 2. For example, "ok" is too
		// short and shows a toast, while valid advice with an empty phone is allowed.
		int flag = 1;
		if (dm_content.length() == 0) {
			showToast(_activity, "请输入您的意见", 2000);
		} else if (dm_content.length() < 3) {
			showToast(_activity, "请至少输入3个字", 2000);
		} else if (dm_tel.length() == 0) {
			flag = 2;
		} else if (!EditTextInputUtils.isMobileNumber(dm_tel)) {
			showToast(_activity, "请输入正确的手机号码", 2000);
		} else {
			flag = 2;
		}
		return flag;
	}

	/**
	 * 提交反馈意见
	 * 
	 * @param dm_content
	 *            反馈内容
	 * @param dm_tel
	 *            联系电话
	 */
	private void submit(String dm_content, String dm_tel) {
		if (NetWorkCheck.isNetworkConnect(_activity)) {
			// Eleven rows of {key, value}; the checkvalue below reads the values by these indexes.
			String[][] domain = new String[11][2];
			domain[0][0] = "app_client";
			domain[0][1] = "tty_2.0";
			domain[1][0] = "app_platform";
			domain[1][1] = "Android";
			domain[2][0] = "model";
			domain[2][1] = Build.MODEL;
			domain[3][0] = "app_version";
			domain[3][1] = HelperUtils.appVersion;
			domain[4][0] = "mer_id";
			domain[4][1] = NetworkManager.MERCUSTID;
			domain[5][0] = "user_no";
			domain[5][1] = "selrelia";
			domain[6][0] = "comment";
			// The filtered text is used both here and in the analytics event.
			domain[6][1] = getFilterContent(dm_content);
			domain[7][0] = "custid";
			domain[7][1] = PersonInfo.getInstance().getUsrCustId() == null ? ""
					: PersonInfo.getInstance().getUsrCustId();
			domain[8][0] = "contact";
			domain[8][1] = dm_tel == null ? "" : dm_tel;
			domain[9][0] = "datetime";
			domain[9][1] = TimeUtil.getTimeStamp();
			domain[10][0] = "checkvalue";
			// The values are joined in index order 0,1,3,6,8,7,9,4,2,5, which differs from the row
			// order, then a fixed suffix is added. The receiving side must hash them in the same
			// order.
			try {
				domain[10][1] = md5(domain[0][1] + domain[1][1] + domain[3][1]
						+ domain[6][1] + domain[8][1] + domain[7][1]
						+ domain[9][1] + domain[4][1] + domain[2][1]
						+ domain[5][1] + "selrelia");
			} catch (NoSuchAlgorithmException e) {
				// Used when md5 throws NoSuchAlgorithmException; it hashes the GBK bytes instead
				// of the default charset.
				domain[10][1] = md5GBK(domain[0][1] + domain[1][1]
						+ domain[3][1] + domain[6][1] + domain[8][1]
						+ domain[7][1] + domain[9][1] + domain[4][1]
						+ domain[2][1] + domain[5][1] + "selrelia");
			}
			String params = getHttpStringNewHttp(domain);
			sendAsyncHttpRequest(NetworkManager.SENDMSG, params, "get",
					myHandler, 21,
					20000);

			sendFeedBackPostbe(getFilterContent(dm_content), dm_tel == null ? "" : dm_tel);

			// The success screen opens as soon as the request is queued, whatever the server
			// replies.
			Intent intent = new Intent(this, FeedbackSucActivity.class);
			this.startActivity(intent);
			finish();
		} else {
			showToast(_activity, "网络连接异常，请检查网络", 2000);
		}
	}

	private void sendFeedBackPostbe(String comment, String tell) {
		sendPostbe(PostBeConstant.SIDE_FEEDBACK_01, new String[][] { { "comment", comment },
				{ "contact", tell } });
	}

	/**
	 * Passed to the request; its handleMessage is empty, so no reply changes the screen.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * MD5加密
	 * 
	 * @param str
	 *            待加密字符串
	 * @return 32位小写十六进制摘要，str 为 null 时返回 null
	 * @throws NoSuchAlgorithmException
	 */
	private String md5(String str) throws NoSuchAlgorithmException {
		if (str == null) {
			return str;
		}
		// Hashes the platform default charset bytes.
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(str.getBytes());
		// BigInteger drops leading zeros, so the loop pads back to 32 hex digits. For example, a
		// digest starting with 0x0a gives 31 digits and gets one "0".
		str = new BigInteger(1, md.digest()).toString(16);
		while (str.length() < 32) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * MD5加密(GBK)
	 * 
	 * @param txt
	 *            待加密字符串
	 * @return 十六进制摘要，出错时返回 null
	 */
	private String md5GBK(String txt) {
		String ss = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(txt.getBytes("GBK"));
			StringBuffer buf = new StringBuffer();
			for (byte b : md.digest()) {
				// Masking with 0xff keeps negative bytes from sign-extending, and %02x keeps each
				// byte at two digits, giving 32 characters.
				buf.append(String.format("%02x", b & 0xff));
			}
			ss = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

	/**
	 * 过滤一些字段，不让提交
	 * 
	 * @param dm_content
	 *            原始内容
	 * @return 过滤后的内容
	 */
	private String filterSymbols(String dm_content) {
		// Removes spaces and each listed symbol from the text, after getFilterContent has already
		// removed line breaks.
		dm_content = dm_content.replace(" ", "");
		dm_content = dm_content.replace("\\", "");
		dm_content = dm_content.replace("'", "");
		dm_content = dm_content.replace(",", "");
		dm_content = dm_content.replace("=", "");
		dm_content = dm_content.replace("&", "");
		dm_content = dm_content.replace("{", "");
		dm_content = dm_content.replace("}", "");
		dm_content = dm_content.replace("\"", "");
		dm_content = dm_content.replace("'", "");
		dm_content = dm_content.replace("#", "");
		dm_content = dm_content.replace("+", "");
		dm_content = dm_content.replace("?", "");

		return dm_content;
	}

	/**
	 * 过滤回车换行和空格
	 *
	 * @param content
	 *            原始内容
	 * @return 过滤后的内容
	 */
	private String getFilterContent(String content) {
		// Removes every line break, then trims, then strips symbols. For example, "a b\nc" becomes
		// "a bc" and then "abc".
		String regEx = "(\r\n|\r|\n|\n\r)";
		Pattern p = Pattern.compile(regEx);
		Matcher matcher = p.matcher(content);
		return filterSymbols(matcher.replaceAll("").trim());
	}
}
