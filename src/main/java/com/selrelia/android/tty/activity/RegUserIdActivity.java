/*
 * Collects a name and an 18-character ID number as a registration step, checks the ID format
 * locally, then asks the server whether that identity is already registered. Two EditTextWatcher
 * instances track whether each field is empty, toggle its clear icon and re-evaluate the Next
 * button, which is enabled only when both fields have text. On Next the inputs are copied to
 * userName and userId, validated, and sent by checkUserInfo with tag 39; onExchange reads
 * register_stat and either stores the pair in RegisterUserInfo and opens the password setup
 * screen, warns that the ID is registered, or shows the server's return_message.
 */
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrelia.android.tty.entity.RegisterUserInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.IDCardUtil;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class RegUserIdActivity extends BaseActivity implements View.OnClickListener {

	private EditText edtUserName, edtUserId;
	// 姓名删除,身份证删除
	private ImageView imvUserNameDel, imvUserIdDel;

	private Button btnNext;

	// 是否为空
	private boolean isUserNameEmpty = true, isUserIdEmpty = true;

	/**
	 * Set on the Next click and read again in onExchange, so the stored pair is the one that was
	 * submitted.
	 */
	private String userName, userId;

	/**
	 * Set to this activity in init.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setOpenActPostBe(PostBeConstant.REG_ID_00);
		setContentView(R.layout.activity_reg_user_id);

		// 初始化视图
		initViews();

		// 初始化
		init();
	}

	private void initViews() {
		edtUserName = (EditText) findViewById(R.id.edt_user_name);
		edtUserId = (EditText) findViewById(R.id.edt_user_id);
		imvUserNameDel = (ImageView) findViewById(R.id.imv_user_name_delete);
		imvUserIdDel = (ImageView) findViewById(R.id.imv_user_id_delete);
		btnNext = (Button) findViewById(R.id.btn_next);
	}

	private void init() {
		instance = this;
		edtUserName.addTextChangedListener(new EditTextWatcher(
				R.id.edt_user_name));
		edtUserId.addTextChangedListener(new EditTextWatcher(R.id.edt_user_id));

		btnNext.setOnClickListener(this);

		imvUserNameDel.setOnClickListener(this);
		imvUserIdDel.setOnClickListener(this);
	}
	
	private void checkUserInfo(String userId,String userName){
		// Without a connection only a toast is shown and no progress dialog is opened.
		if (!NetWorkCheck.isNetworkConnect(this)) {
			Toast.makeText(this, "网络未连接！", Toast.LENGTH_SHORT).show();
		} else {
			dialogRemind("正验证用户身份,请稍候", false);
			HelperUtils.httptag = 1;
			MD5Hash md5 = new MD5Hash();
			String date = getPayUrlDate();
			String merSeqId = createMerSeqId();
			RequestParams params = new RequestParams();
			params.put("version", "10"); // 版本号
			params.put("method", "ttysale.query.user.info.get"); // 请求业务的方法名
			params.put("order_date", date); // 订单日期
			params.put("order_id", merSeqId); // 商户订单号
			params.put("agent_id", NetworkManager.MERCUSTID); // 商户id/手机盾id
			params.put("sign_method", "00"); // 加密方式
			params.put("id_type", "00"); // 证件类型
			params.put("id_number", userId); // 证件号码
			params.put("user_name", userName); // 客户姓名
			// Signed string uses the param values in the order they were put, ending with
			// NetworkManager.ELSESORT; it must change whenever the params change.
			params.put("sign", md5.getMD5ofStr(
					"10" + "ttysale.query.user.info.get"
							+ date + merSeqId + NetworkManager.MERCUSTID
							+ "00" + "00" + userId + userName
							+ NetworkManager.ELSESORT, true));
			sendAsyncHttpRequestPayUrl(NetworkManager.USERINFO_GET, // 请求地址
					params, "post", mHandler, // POST请求
					39, 20000);				// 辅助标识和超时时间
		}
	}

	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);
		// The progress dialog is dismissed for every reply before the tag is checked.
		dialogDismiss();
		switch (netNumber) {
		case 39:
			String register_stat = filterJsonValue(jsonData, "register_stat");
			// "I" and "F" let registration continue; "R" and "S" mean the ID is already
			// registered; any other status shows the server message.
			if("I".equals(register_stat) || "F".equals(register_stat)){
				showToast(_activity, "身份证验证成功", 2000);
				// 将用户填写的姓名和身份证存到RegisterUserInfo类中
				RegisterUserInfo.getInstance().setUserName(userName);
				RegisterUserInfo.getInstance().setIdNumber(userId);
				
				Intent intent = new Intent(this, RegUserPwdSettingActivity.class);
				// This activity is not finished, so Back from the password screen returns here.
				startActivity(intent);
			}else if("R".equals(register_stat) || "S".equals(register_stat)){
				showToast(_activity, "该身份证号已注册，请更换身份证号或直接登录", 2000);
			}else{
				showToast(_activity, filterJsonValue(jsonData, "return_message"), 2000);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_user_name_delete:
			if (edtUserName != null) {
				edtUserName.setText(null);
			}
			break;
		case R.id.imv_user_id_delete:
			if (edtUserId != null) {
				edtUserId.setText(null);
			}
			break;
		case R.id.btn_next:
			userName = edtUserName.getText().toString();
			// Upper-cased so a lowercase x check character is treated like X, e.g. "...123x"
			// becomes "...123X".
			userId = edtUserId.getText().toString().toUpperCase();

			// Logged before validation, so every Next click is recorded, including invalid input.
			sendPostbe(PostBeConstant.REG_ID_01, new String[][]{{"usrName", userName}, {"idNo", userId}});
			// The length check runs first, so IDCardUtil only sees 18-character input.
			if (userId.length() != 18) {
				showToast(_activity, "请输入18位身份证号码", 3000);
				break;
			}
			if(!IDCardUtil.isIDCard(userId)){
				showToast(_activity, "输入身份证号有误，请重新输入", 3000);
				break;
			}
			checkUserInfo(userId,userName);
			break;

		default:
			break;
		}
	}

	// 设置按钮enable或者没enable
	private void changeBtnState() {
		if (btnNext != null && !isUserIdEmpty && !isUserNameEmpty) {
			btnNext.setEnabled(true);
		} else {
			btnNext.setEnabled(false);
		}
	}

	/**
	 * 监听事件
	 */
	private class EditTextWatcher implements TextWatcher {

		/**
		 * The layout id of the field this watcher serves, used to pick which flag and clear icon
		 * to update.
		 */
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
			case R.id.edt_user_name:
				if (TextUtils.isEmpty(s)) {
					imvUserNameDel.setVisibility(View.INVISIBLE);
					isUserNameEmpty = true;
				} else {
					imvUserNameDel.setVisibility(View.VISIBLE);
					isUserNameEmpty = false;
				}
				break;

			case R.id.edt_user_id:
				if (TextUtils.isEmpty(s)) {
					imvUserIdDel.setVisibility(View.INVISIBLE);
					isUserIdEmpty = true;
				} else {
					imvUserIdDel.setVisibility(View.VISIBLE);
					isUserIdEmpty = false;
				}
				break;

			default:
				break;
			}
			// Called after either field changes, so the button reflects both flags together.
			changeBtnState();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	
}
