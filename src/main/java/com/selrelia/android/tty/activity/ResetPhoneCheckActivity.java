/*
 * SMS verification step of the password reset flow. On creation, if the network is up, it asks the
 * server to text a code to the "PhoneNum" extra and starts a CanClickable countdown that keeps the
 * resend link locked. The user enters the code and taps Next, which sends it to be checked.
 * onExchange gets replies by request id (11 for sending, 12 for checking); when the check returns
 * return_code "0", it opens ResetNewPswdActivity with the flow's extras. UI updates from replies
 * and from the countdown reach the views as messages to myHandler.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TypefaceUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * 忘记密码的手机短信验证页面
 */
public class ResetPhoneCheckActivity extends BaseActivity implements View.OnClickListener{

	//重新发送验证码的间隔时间 
	private static final int DEFAULTCOUNTDOWN = 60;
	
	private EditText IdentifyingNumEt;//验证码编辑框
	private TextView IdentifyingSendingTv; //重新发送验证码
	private Button IdentifyingNextBt; //下一步按钮
	private TextView Title;//这个页面标题
	private ImageView DeleteIv;//删除图标
	private TextView PhoneNumTv; //手机号码
	private String PhoneNum;//電話號碼
	/**
	 * Holds the countdown task for the latest send; a new task replaces it on each send.
	 */
	private CanClickable canClickable; //重新发短信可点击的异步Task
    /**
     * Set in onCreate so that ResetSuccessActivity can finish this screen when the flow ends.
     */
    public static ResetPhoneCheckActivity instance = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);//把当前Activity添加到Application中
			setContentView(R.layout.reset_phone_check);
			//整个找回密码流程页面访问
			if (getIntent().getExtras().getString("pswdtype").equals("登录密码")) {
				setOpenActPostBe(PostBeConstant.RESETLOGINPSWD_PHONE_00);
			}else if (getIntent().getExtras().getString("pswdtype").equals("交易密码")) {
				setOpenActPostBe(PostBeConstant.RESETTRADEPSWD_PHONE_00);
			}
		//初始化控件
		init();
		instance=this;
		//验证网络并发送短信验证码
		if(NetWorkCheck.isNetworkConnect(this)){
			// The code is sent only if the network check passes; otherwise a toast appears, no
			// countdown starts and the resend link stays clickable.
			sendActivationCode();
			// 下面开始执行倒计时任务  
			canClickable = null;
			if (canClickable == null) {  
				canClickable = new CanClickable();
			}  
			canClickable.execute();  
		}else 
			showToast(_activity, "网络异常，请连接网络", 3000);
	}
	
	private void init(){
		
		//删除按钮
		DeleteIv = (ImageView) findViewById(R.id.reset_phone_delet_bt);
		DeleteIv.setOnClickListener(this);
		//下一步按钮
		IdentifyingNextBt = (Button) findViewById(R.id.reset_tell_nextbt);
		IdentifyingNextBt.setOnClickListener(this);
		//重新发送验证码
		IdentifyingSendingTv = (TextView) findViewById(R.id.reset_identifyingcode_bt);
		IdentifyingSendingTv.setOnClickListener(this);
		//标题
		Title = (TextView) findViewById(R.id.reset_phone_title);
		Title.setText("重置"+getIntent().getExtras().getString("pswdtype"));
		//手机号码
	    PhoneNumTv = (TextView) findViewById(R.id.reset_tel_number);
	    PhoneNum = getIntent().getExtras().getString("PhoneNum");
	    // Masks the number as its first three digits, four asterisks, then characters 7 to 10. The
	    // number needs at least 11 characters: an 11-digit number shows its first three and last
	    // four digits.
	    PhoneNumTv.setText(PhoneNum.substring(0, 3)+"****"+PhoneNum.substring(7, 11));
	    Typeface lightFont =  TypefaceUtil.getLightFont(this);
	    PhoneNumTv.setTypeface(lightFont);
	    //验证码编辑框
		IdentifyingNumEt = (EditText) findViewById(R.id.reset_identifyingcode_number);
		IdentifyingNumEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while there is text to clear.
				if(TextUtils.isEmpty(s)){
					DeleteIv.setVisibility(View.GONE);
				}else{
					DeleteIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only while a code has been entered.
				if (TextUtils.isEmpty(s)) {
					IdentifyingNextBt.setEnabled(false);
					} else {
					IdentifyingNextBt.setEnabled(true);
					}
			}
			
		  });
		}
	
	/**http消息机制使用handle发送消息*/
	private void msgSend(int what, String obg){
		// Wraps a code and its text in a Message for myHandler; onExchange uses what == 1 to show
		// a toast.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obg;
		myHandler.sendMessage(msg);
	}
	/**
	 * 接受返回值的相应方法，id为httpWorker指定的id值，这里是指网络模块的指定接受消息的id值
	 */
	@Override
	public void onExchange(HashMap<String, String> jsonData,int netNumber) {
		super.onExchange(jsonData,netNumber);
		_jsonData = jsonData;
		dialogDismiss();
		switch (netNumber) {
		
		// Any reply to request 11 posts the "code sent" toast through myHandler.
		case 11:
			//发送短信验证码
			msgSend(1,"短信验证码已发送，请注意查收");
			break;
		// Only return_code "0" leads to ResetNewPswdActivity. The three extras passed on are the
		// ones that page reads for its title, its masked id and its request.
		case 12://验证短信验证码
			
			//验证请求提交成功
			if("0".equals(jsonData.get("return_code"))){
				
				//跳转到重置新密码页面
				Intent intent = new Intent(ResetPhoneCheckActivity.this, ResetNewPswdActivity.class);
				intent.putExtra("pswdtype", getIntent().getExtras().getString("pswdtype"));
				intent.putExtra("UserId", getIntent().getExtras().getString("UserId"));
				intent.putExtra("UserIdInternal", getIntent().getExtras().getString("UserIdInternal"));
				startActivity(intent);
			} 
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * Message codes: 1 shows msg.obj as a toast, 2 sets the resend link text from the countdown,
	 * and 3 hides the soft keyboard.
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
			case 2:
				if (msg.obj.toString() != null) {
					// 更新发短信控件状态
					IdentifyingSendingTv.setText(msg.obj.toString());
				}
				break;
			case 3:
				//关闭软键盘
				closeInputMethold();
				break;
			default:
				break;
			}
			
		};
	};
	
	/***关闭软键盘 */
	private void closeInputMethold() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        if (imm != null) {  
            // Hides the keyboard attached to the window of the view that has focus.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
        }
	}

	/***验证提交短信验证码 */
	private void checkSmsCode(){
		dialogRemind("正在验证信息，请稍候。",false);
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();  
		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();
		
		RequestParams params = new RequestParams ();
		params.put("version", "10");//版本号
		params.put("method", "ttysale.addon.smscode.check");//交易类型
		params.put("order_date", date);//请求日期
		params.put("order_id", merSeqId);//商户订单号
		params.put("agent_id", NetworkManager.MERCUSTID);//商户号
		params.put("sign_method", "00");//签名方式
		params.put("mobile", PhoneNum);//手机号码
		params.put("sms_code", IdentifyingNumEt.getText().toString()); //短信验证码
		// The sign is the MD5 of the values in the order they were put (version, method, date,
		// order id, agent id, sign method, mobile, sms_code), followed by NetworkManager.ELSESORT.
		params.put("sign", md5.getMD5ofStr("10ttysale.addon.smscode.check"+date+merSeqId+NetworkManager.MERCUSTID+"00"+
				PhoneNum+IdentifyingNumEt.getText().toString()+NetworkManager.ELSESORT));//生成签名
		// 12 is the id that onExchange matches for the check reply.
		sendAsyncHttpRequestPayUrl(NetworkManager.CHECKSMSCODE ,params,"post",myHandler,12,20000);
		
	}
	
	/***发送新密码之前首先发送短信验证码 */
	private void sendActivationCode(){
		
		dialogRemind("正在发送短信验证码，请稍候。",false);
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();  
		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();
		
		RequestParams params = new RequestParams ();
		params.put("version", "10");//版本号
		params.put("method", "ttysale.addon.smscode.send");//交易类型
		params.put("order_date", date);//请求日期
		params.put("order_id", merSeqId);//商户订单号
		params.put("agent_id", NetworkManager.MERCUSTID);//商户号
		params.put("sign_method", "00");//签名方式
		params.put("mobile", PhoneNum);//手机号码
		// Same signing order as the check request, but with no sms_code, so the string ends with
		// mobile and then ELSESORT.
		params.put("sign", md5.getMD5ofStr("10ttysale.addon.smscode.send"+date+merSeqId+NetworkManager.MERCUSTID+"00"+
				PhoneNum+NetworkManager.ELSESORT));//生成签名
		// 11 is the id that onExchange matches for the send reply.
		sendAsyncHttpRequestPayUrl(NetworkManager.SENDCODE ,params,"post",myHandler,11,20000);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_identifyingcode_bt://重发验证码按钮
			// During a countdown the link is set non-clickable, so repeated taps send no further
			// code until onPostExecute unlocks it.
			if (IdentifyingSendingTv.isClickable()) {
				//验证网络并发送短信验证码
				if(NetWorkCheck.isNetworkConnect(this)){
					sendActivationCode();
					// 下面开始执行倒计时任务  
					canClickable = null;
					if (canClickable == null) {  
						canClickable = new CanClickable();
					}  
					canClickable.execute();  
				}else 
					showToast(_activity, "网络异常，请连接网络", 3000);
			}
			break;
		case R.id.reset_phone_delet_bt://删除图标
			// Clearing the text fires the watcher, which hides this icon and disables Next.
			IdentifyingNumEt.setText("");
			break;
		case R.id.reset_tell_nextbt://下一步按钮
			// The click is logged before the input is checked, so it is recorded even when the
			// code is empty.
			if (getIntent().getExtras().getString("pswdtype").equals("登录密码")) {
				sendPostbe(PostBeConstant.RESETLOGINPSWD_PHONE_01);
			}else if (getIntent().getExtras().getString("pswdtype").equals("交易密码")) {
				sendPostbe(PostBeConstant.RESETTRADEPSWD_PHONE_01);
			}
			// Next is normally disabled when the field is empty, so this toast is a second guard.
			if (TextUtils.isEmpty(IdentifyingNumEt.getText().toString())) {
				showToast(this,"请输入验证码", Toast.LENGTH_SHORT);
			} else {
				//调用验证短信验证码方法
				if(NetWorkCheck.isNetworkConnect(this)){
					checkSmsCode();
				} else
					showToast(_activity, "网络异常，请连接网络", 3000);
			}
			break;

		default:
			
			break;
		}
		
	}
	
	/**
	 * 点击获取按钮后的倒计时异步任务
	 */
	class CanClickable extends AsyncTask<Void, Integer, Void> {
		/**
		 * Counts from 60 down to 0 inclusive, so 61 values are published one second apart and the
		 * link unlocks about 61 seconds after the start; an interrupt stops the loop early.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			int i = 0;
			for (i = DEFAULTCOUNTDOWN; i >= 0; i--) {
				publishProgress(i);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before counting starts, locking the link and switching it to
			// the reg_sendcode_no colour.
			IdentifyingSendingTv.setClickable(false);
			IdentifyingSendingTv.setTextColor(getResources().getColor(R.color.reg_sendcode_no));
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each published value becomes the text of the number followed by "秒后重发", posted to
			// myHandler with what == 2; for example, 59 gives "59秒后重发".
			int countdown = values[0];
			String format = countdown+"秒后重发";  
			Message msg = myHandler.obtainMessage();
			msg.what= 2;
			msg.obj=format;
			myHandler.sendMessage(msg);
			super.onProgressUpdate(values);
			
		}

		@Override
		protected void onPostExecute(Void result) {
			// Once the count ends, unlocks the link and restores its resend label and the
			// reg_sendcode_yes colour.
			IdentifyingSendingTv.setClickable(true);
			IdentifyingSendingTv.setText(R.string.reset_phone_resent);
			IdentifyingSendingTv.setTextColor(getResources().getColor(R.color.reg_sendcode_yes));
			super.onPostExecute(result);
		}
	}
	
}
