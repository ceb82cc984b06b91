/*
 * Final step of the password reset flow: the user types a new login or trade password, chosen by
 * the "pswdtype" extra, and it is checked on the device before it is sent. A button click goes
 * through onClick to submitNewPswd, which checks the length and looks for spaces, then calls
 * sendNewLoginPswd or sendNewTradePswd. Each of these builds a signed request tagged with an id,
 * 25 or 27. onExchange gets the reply under that id and, when return_code is "0", opens
 * ResetSuccessActivity with the same pswdtype. The static instance lets the success page close
 * this screen when the flow ends.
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
import android.widget.TextView;

import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TypefaceUtil;
import com.selrelia.android.tty.view.PasswordSettingBar;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * 找回密码输入新密码页面
 */
public class ResetNewPswdActivity extends BaseActivity implements View.OnClickListener{
	
	private PasswordSettingBar NewPswdBar;
	private TextView Title;
	private TextView Tips;
	private TextView UserIdTv;
	private Button NewPswdSendBt;
	/**
	 * Set at the end of onCreate and read by ResetSuccessActivity, which finishes this screen
	 * through it when the reset flow ends.
	 */
	public static ResetNewPswdActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);//把当前Activity添加到Application中
		setContentView(R.layout.reset_newpswd);
		
		//整个找回密码流程页面访问
		if (getIntent().getExtras().getString("pswdtype").equals("登录密码")) {
			// Logs that the page was opened; a pswdtype other than the two expected values logs
			// nothing. Every lookup of getIntent().getExtras() in this class needs the extras to
			// be present.
			setOpenActPostBe(PostBeConstant.RESETLOGINPSWD_NEW_00);
		}else if (getIntent().getExtras().getString("pswdtype").equals("交易密码")) {
			setOpenActPostBe(PostBeConstant.RESETTRADEPSWD_NEW_00);
		}
		init();
		instance=this;
		
	}

	private void init(){
		
		NewPswdBar = (PasswordSettingBar) findViewById(R.id.reset_newpswd_bar);
	    Title = (TextView) findViewById(R.id.reset_newpswd_title);
	    Title.setText("重置"+getIntent().getExtras().getString("pswdtype"));
	    Tips = (TextView) findViewById(R.id.reset_newpswd_tips);
	    if (getIntent().getExtras().getString("pswdtype").equals("登录密码")) {
	    	Tips.setText(getResources().getString(R.string.reset_newpswd_tips_login));
		}else if (getIntent().getExtras().getString("pswdtype").equals("交易密码")) {
			Tips.setText(getResources().getString(R.string.reset_newpswd_tips_trade));
		}
	    UserIdTv = (TextView) findViewById(R.id.reset_newpswd_userid);
	    String userid = getIntent().getExtras().getString("UserId");
	    // Masks the id as its first six characters, ten asterisks, then characters 16 and 17. The
	    // id needs at least 18 characters: for an 18-character id, characters 0-5 and 16-17 show
	    // and the ten in between are hidden.
	    UserIdTv.setText(userid.substring(0, 6)+"**********"+userid.substring(16, 18));
	    Typeface lightFont =  TypefaceUtil.getLightFont(this);
	    UserIdTv.setTypeface(lightFont);
	    NewPswdSendBt = (Button) findViewById(R.id.reset_newpswd_bt);
	    NewPswdSendBt.setOnClickListener(this);
	    NewPswdBar.getDescriptionImageView().setImageResource(R.drawable.pw);
	    NewPswdBar.getEdittext().setHint(getResources().getString(R.string.reset_newpswd_hint_new));
	    
	    NewPswdBar.getEdittext().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next stays disabled while the field is empty, so submitNewPswd only runs with at
				// least one character typed; the length and space rules are checked only on click.
				NewPswdSendBt.setEnabled(!TextUtils.isEmpty(s));
				
			}
		});
		
	}
	
	/***验证提交发送新登录密码 */
	private void sendNewLoginPswd(){
		// The dialog opened here is closed by dialogDismiss in onExchange once the reply comes
		// back.
		dialogRemind("正在重置密码，请稍候。",false);
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();  
		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();
		// The typed password is prefixed with NetworkManager.LOGINSORT and MD5-hashed, so only the
		// hash goes into params; the same hash is used in both new_login_password and the sign.
		String loginPasswordMd5result = md5.getMD5ofStr(NetworkManager.LOGINSORT+NewPswdBar.getEdittext().getText().toString());//新登录密码
		
		RequestParams params = new RequestParams ();
		params.put("version", "10");//版本号
		params.put("method", "ttysale.account.loginpassword.reset");//交易类型
		params.put("order_date", date);//请求日期
		params.put("order_id", merSeqId);//商户订单号
		params.put("agent_id", NetworkManager.MERCUSTID);//商户号
		params.put("sign_method", "00");//签名方式
		params.put("user_id", getIntent().getExtras().getString("UserIdInternal"));//用户客户号
		params.put("new_login_password", loginPasswordMd5result); //新登录密码
		// The sign is the MD5 of every parameter value joined in the order they were put, followed
		// by NetworkManager.ELSESORT. Any change to a field's value or position must be made here
		// as well.
		params.put("sign", md5.getMD5ofStr("10ttysale.account.loginpassword.reset"+date+merSeqId+NetworkManager.MERCUSTID+"00"+
				getIntent().getExtras().getString("UserIdInternal")+loginPasswordMd5result+NetworkManager.ELSESORT));//生成签名
		// 25 is the id that comes back as netNumber in onExchange.
		sendAsyncHttpRequestPayUrl(NetworkManager.NEWLOGINPASSWORD ,params,"post",myHandler,25,20000);
		
	}
	
	/***验证提交发送新交易密码 */
	private void sendNewTradePswd(){
		dialogRemind("正在重置密码，请稍候。",false);
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();  
		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();
		// Same scheme as the login password, but the prefix is NetworkManager.TRADESORT.
		String TradePasswordMd5result = md5.getMD5ofStr(NetworkManager.TRADESORT+NewPswdBar.getEdittext().getText().toString());//新交易密码
		
		RequestParams params = new RequestParams ();
		params.put("version", "10");//版本号
		params.put("method", "ttysale.account.tradepassword.reset");//交易类型
		params.put("order_date", date);//请求日期
		params.put("order_id", merSeqId);//商户订单号
		params.put("agent_id", NetworkManager.MERCUSTID);//商户号
		params.put("sign_method", "00");//签名方式
		params.put("user_id", getIntent().getExtras().getString("UserIdInternal"));//用户客户号
		params.put("new_trade_password", TradePasswordMd5result); //新交易密码
		// Built in the same order as the params above, ending with new_trade_password and then
		// ELSESORT.
		params.put("sign", md5.getMD5ofStr("10ttysale.account.tradepassword.reset"+date+merSeqId+NetworkManager.MERCUSTID+"00"+
				getIntent().getExtras().getString("UserIdInternal")+TradePasswordMd5result+NetworkManager.ELSESORT));//生成签名
		// 27 is the id that onExchange matches for this reply.
		sendAsyncHttpRequestPayUrl(NetworkManager.NEWTRADEPASSWORD ,params,"post",myHandler,27,20000);
		
	}
	
	/**
	 * 接受返回值的相应方法，id为httpWorker指定的id值，这里是指网络模块的指定接受消息的id值
	 */
	@Override
	public void onExchange(HashMap<String, String> jsonData,int netNumber) {
		super.onExchange(jsonData,netNumber);
		// Stores the latest reply in the shared _jsonData field before the progress dialog from
		// the send methods is dismissed.
		_jsonData = jsonData;
		dialogDismiss();
		switch (netNumber) {
		
		// Only return_code "0" moves on to ResetSuccessActivity. Any other code leaves the user on
		// this page, with nothing done here beyond super.onExchange.
		case 25://发送新登录密码
			
			//验证请求提交成功
			if("0".equals(jsonData.get("return_code"))){
				//跳转到重置成功页面
				Intent intent = new Intent(ResetNewPswdActivity.this, ResetSuccessActivity.class);
				intent.putExtra("pswdtype", getIntent().getExtras().getString("pswdtype"));
				startActivity(intent);
			} 
			break;
		case 27://发送新交易密码
			
			//验证请求提交成功
			if("0".equals(jsonData.get("return_code"))){
				//跳转到重置成功页面
				Intent intent = new Intent(ResetNewPswdActivity.this, ResetSuccessActivity.class);
				intent.putExtra("pswdtype", getIntent().getExtras().getString("pswdtype"));
				startActivity(intent);
			} 
			break;
		default:
			
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_newpswd_bt://下一步按钮
			// The click event is logged before validation, so it is recorded even when
			// submitNewPswd rejects the password.
			if (getIntent().getExtras().getString("pswdtype").equals("登录密码")) {
				sendPostbe(PostBeConstant.RESETLOGINPSWD_NEW_01);
			}else if (getIntent().getExtras().getString("pswdtype").equals("交易密码")) {
				sendPostbe(PostBeConstant.RESETTRADEPSWD_NEW_01);
			}
			submitNewPswd();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only what == 1 is handled, showing msg.obj as a toast; other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj.toString() != null) {
					// 显示Toast提示
					showToast(_activity, msg.obj.toString(), 3000);
				}
				break;
			default:
				break;
			}
			
		};
	};

	/**
     * 验证新密码格式是否正确
     */
	private void submitNewPswd() {
		if (getIntent().getExtras().getString("pswdtype").equals("登录密码")) {
			// Login passwords must be 6 to 8 characters with no space. "abc 1234" (8 characters)
			// fails on the space, "abc12" (5) fails on length, and "abc123" is sent.
			if (NewPswdBar.getEdittext().getText().toString().length() >= 6 && NewPswdBar.getEdittext().getText().toString().length() <= 8) {
				if (NewPswdBar.getEdittext().getText().toString().contains(" ")) {
					showToast(_activity, "密码不能有空格，请确认", 3000);
				}
				// 调用发送新登录密码方法
				else {
					sendNewLoginPswd();
				}
			} else {
				// 密碼输入错误toast提示 
				showToast(_activity, "请输入6到8位登录密码", 3000);
			}
		}else if (getIntent().getExtras().getString("pswdtype").equals("交易密码")) {
			// Trade passwords may be 6 to 16 characters under the same no-space rule; a
			// 12-character password passes here but would fail as a login password.
			if (NewPswdBar.getEdittext().getText().toString().length() >= 6 && NewPswdBar.getEdittext().getText().toString().length() <= 16) {
				if (NewPswdBar.getEdittext().getText().toString().contains(" ")) {
					showToast(_activity, "密码不能有空格，请确认", 3000);
				}
				// 调用发送新交易密码方法
				else {
					sendNewTradePswd();
				}
			} else {
				// 密碼输入错误toast提示  
				showToast(_activity, "请输入6到16位交易密码", 3000);
			}
		} 
	}
	
}
