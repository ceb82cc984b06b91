/*
 * Second step of binding a bank card. It shows the phone number passed in as bankTellNum with its
 * middle digits masked, asks the server to text a verification code to that number, and checks the
 * code the user types. Tapping the send link fires a signed request and starts a 60-second
 * CanClickable countdown, which keeps the link unclickable and writes the remaining seconds
 * through myHandler. The next button sends the signed check request. Both responses arrive in
 * onExchange keyed by request numbers 11 and 12. A successful check forwards the card details from
 * the launching intent to BindSetTradePswdActivity.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class BindBankTellCheckActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Length of the resend countdown in seconds; the loop counts from this value down to 0
	 * inclusive, so 60 gives 61 ticks.
	 */
	private static final int DEFAULTCOUNTDOWN = 60;

	private ImageView ivCodeDel;
	private Button btCodeCheck;
	private TextView tvCodeSend,tvBankTellNum;
	private EditText etCodeInput;
	
	private String bankTellNum;
	
	/**
	 * Set in onCreate and read by BindSuccessActivity, which finishes this screen when the bind
	 * flow ends; it holds the most recently created instance.
	 */
	public static BindBankTellCheckActivity instance = null;
	
	/**
	 * A new task is created on every send because an AsyncTask can only be executed once.
	 */
	private CanClickable canClickable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);

		setOpenActPostBe(PostBeConstant.BIND_PHONE_00);
		setContentView(R.layout.activity_bind_banktellcheck);
		init();
		
		instance = this;
		
	}

	private void init() {
		
		ivCodeDel = (ImageView) findViewById(R.id.banktellcheck_code_delete);
		ivCodeDel.setOnClickListener(this);
		
		btCodeCheck = (Button) findViewById(R.id.banktellcheck_nextbt);
		btCodeCheck.setOnClickListener(this);
		
		tvCodeSend = (TextView) findViewById(R.id.banktellcheck_sendcode);
		tvCodeSend.setOnClickListener(this);
		
		tvBankTellNum = (TextView) findViewById(R.id.banktellcheck_tell_tv);
		// The launching intent must carry extras with bankTellNum; without them this line throws
		// before the screen is usable.
		bankTellNum = getIntent().getExtras().getString("bankTellNum");
		// Masks the middle digits, so 13812345678 is shown as 138****5678; the number needs at
		// least 11 characters or substring throws StringIndexOutOfBoundsException.
		tvBankTellNum.setText(bankTellNum.substring(0, 3)+"****"+bankTellNum.substring(7, 11));
		tvBankTellNum.setTypeface(TypefaceUtil.getLightFont(this));
		
		etCodeInput = (EditText) findViewById(R.id.banktellcheck_code_edittext);
		etCodeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete icon is shown only while the field has text.
				ivCodeDel.setVisibility(TextUtils.isEmpty(s)?View.GONE:View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button's look and enabled state follow whether the code field is empty;
				// onClick still checks for emptiness before sending.
				btCodeCheck.setBackgroundResource(TextUtils.isEmpty(s)?R.drawable.login_btn_selector_disable:R.drawable.login_btn_selector);
				btCodeCheck.setEnabled(!TextUtils.isEmpty(s));
			}
		});
		
	}
	
	/**
	 * Runs on the main thread: what 1 shows obj as a toast, what 2 writes obj as the send link's
	 * countdown text, and what 3 hides the soft keyboard. The same handler is handed to the HTTP
	 * helper with each request.
	 */
	@SuppressLint("HandlerLeak")  
    Handler myHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:  
                if (msg.obj.toString() != null) {  
                	showToast(_activity, msg.obj.toString(), 3000);  
                }  
                break;  
            case 2:  
                if (msg.obj.toString() != null) {  
                    tvCodeSend.setText(msg.obj.toString());  
                }  
                break;  
            case 3:  
                closeInputMethold();  
                break;  
            }  
        }  
    };  
    
    /**
     * Wraps the code and text in a new Message and queues it on myHandler, so the UI change runs
     * on the handler's thread rather than the caller's.
     */
    private void msgSend(int what, String obg) {  
        Message msg = new Message();  
        msg.what = what;  
        msg.obj = obg;  
        myHandler.sendMessage(msg);  
    }  

    @SuppressWarnings("unchecked")
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);

		_jsonData = jsonData;
		dialogDismiss();
		switch (netNumber) {
			case 11:
				// The send-code response (11) shows this toast without looking at return_code.
				msgSend(1, "短信验证码已发送，请注意查收");
				break;
			case 12:
				// Only return_code "0" moves on; any other value leaves the user on this screen
				// with nothing shown by this method.
				if ("0".equals(jsonData.get("return_code"))) {
					// Copies the six card fields from this screen's own intent so the next screen
					// can build the bind request from them.
					Intent intentSetPswd = new Intent(BindBankTellCheckActivity.this, BindSetTradePswdActivity.class);
					intentSetPswd.putExtra("bankCardNum", getIntent().getExtras().getString("bankCardNum"));
					intentSetPswd.putExtra("bankTellNum", getIntent().getExtras().getString("bankTellNum"));
					intentSetPswd.putExtra("bankProvinceId", getIntent().getExtras().getString("bankProvinceId"));
					intentSetPswd.putExtra("bankAreaId", getIntent().getExtras().getString("bankAreaId"));
					intentSetPswd.putExtra("bankId", getIntent().getExtras().getString("bankId"));
					intentSetPswd.putExtra("bankName", getIntent().getExtras().getString("bankName"));
					startActivity(intentSetPswd);
				}//[end]if 
				break;
		}//[end]switch	
	}//[end]onExchange()
    
    private void closeInputMethold() {  
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        if (inputMethodManager != null) {  
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
        }  
    }  
	
	/**
	 * Builds the signed smscode.check request from the phone number and the typed code, tagged 12
	 * so its response lands in onExchange case 12.
	 */
	private void checkSmsCode() {
		dialogRemind("正在验证信息，请稍候。", false);
		HelperUtils.httptag = 1;
		
		MD5Hash mMd5Hash = new MD5Hash();
		String strDate = getPayUrlDate();// 获取订单日期
		String strOrderId = createMerSeqId();
		
		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.addon.smscode.check");
		params.put("order_date", strDate);
		params.put("order_id", strOrderId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		params.put("mobile", bankTellNum);
		params.put("sms_code", etCodeInput.getText().toString());
		// The sign is the MD5 of every parameter value concatenated in the order they are put,
		// followed by NetworkManager.ELSESORT; any change to the parameters must be made here too.
		params.put("sign", mMd5Hash.getMD5ofStr( "10"
				+ "ttysale.addon.smscode.check" + strDate + strOrderId
				+ NetworkManager.MERCUSTID + "00" + bankTellNum 
				+ etCodeInput.getText().toString()
				+ NetworkManager.ELSESORT) );
		
		sendAsyncHttpRequestPayUrl(NetworkManager.CHECKSMSCODE, params, "post", myHandler, 12, 20000);
	}

	/**
	 * Same request shape as checkSmsCode minus sms_code, for the smscode.send method and tagged
	 * 11.
	 */
	private void sendActivationCode() {
		dialogRemind("正在发送短信验证码，请稍候。",false);
		HelperUtils.httptag = 1;
		
		MD5Hash mMd5Hash = new MD5Hash();
		String strDate = getPayUrlDate();// 获取订单日期
		String strOrderId = createMerSeqId();
		
		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.addon.smscode.send");
		params.put("order_date", strDate);
		params.put("order_id", strOrderId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		params.put("mobile", bankTellNum);
		params.put("sign", mMd5Hash.getMD5ofStr( "10"
				+ "ttysale.addon.smscode.send" + strDate + strOrderId
				+ NetworkManager.MERCUSTID + "00" + bankTellNum + NetworkManager.ELSESORT) );
		
		sendAsyncHttpRequestPayUrl(NetworkManager.SENDCODE, params, "post", myHandler, 11, 20000);
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
			case R.id.banktellcheck_code_delete:
				etCodeInput.setText("");
				break;
	
			case R.id.banktellcheck_sendcode:
				// The link is unclickable while a countdown runs (onPreExecute clears it), so taps
				// during the 60 seconds send nothing.
				if(tvCodeSend.isClickable()) {
					if(NetWorkCheck.isNetworkConnect(this)){
						// The request goes out first and the countdown starts right after,
						// whatever the server later answers.
						sendActivationCode();
						canClickable = null;
						if(canClickable == null) {
							canClickable = new CanClickable();
						}
						canClickable.execute();
					}else{
						showToast(_activity, "网络异常，请连接网络",3000);
					}
				}
				break;
			case R.id.banktellcheck_nextbt:
				// The tracking event is sent on every tap, before the empty-code and network
				// checks.
				sendPostbe(PostBeConstant.BIND_PHONE_01);
				if (!TextUtils.isEmpty(etCodeInput.getText().toString())) {
					if (NetWorkCheck.isNetworkConnect(BindBankTellCheckActivity.this)) {
						checkSmsCode();
					} else {
						showToast(_activity, "网络异常，请连接网络", 3000);
					}
				} else {
					showToast(BindBankTellCheckActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
				}//[end]if
				break;
		}//[end]switch
	}
	

	// 自定义异步请求任务 CanClickable
	class CanClickable extends AsyncTask<Void, Integer, Void> {

		// 后台任务
		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the main thread and publishes 60, 59, … 0 one second apart; an interrupt
			// ends the loop early, and onPostExecute still restores the link.
			for (int i = DEFAULTCOUNTDOWN; i >= 0; i--) {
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

		// 准备执行，开始计时器
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before the background loop, so the link is
			// locked as soon as execute is called.
			tvCodeSend.setClickable(false);
			tvCodeSend.setTextColor(getResources().getColor(R.color.reg_sendcode_no));
			super.onPreExecute();
		}

		// 循环显示 倒计时实现
		@Override
		protected void onProgressUpdate(Integer... values) {

			int i = values[0];
			// A published value of 42 becomes the text "42秒后重发".
			String judgeTime = i + "秒后重发";
			// Routed through myHandler as what 2, which ends in tvCodeSend.setText.
			Message msg = myHandler.obtainMessage();
			msg.what = 2;
			msg.obj = judgeTime;
			myHandler.sendMessage(msg);

			super.onProgressUpdate(values);
		}

		// 结束后调用
		@Override
		protected void onPostExecute(Void result) {

			// After the last tick the link becomes clickable again, with the resend label and
			// colour.
			tvCodeSend.setClickable(true);
			tvCodeSend.setText(R.string.bind_banktellcheck_resent);
			tvCodeSend.setTextColor(getResources().getColor(R.color.reg_sendcode_yes));
			super.onPostExecute(result);
		}
	}
	
}
