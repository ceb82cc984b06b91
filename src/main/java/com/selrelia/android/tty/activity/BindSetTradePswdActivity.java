/*
 * Third step of binding a bank card. The user enters a trade password twice, and a signed bind
 * request sends it together with the card fields forwarded in this screen's intent. Two text
 * watchers keep the Filled flags current, and changeNewPswdNextBt enables submit only when both
 * fields have text. bindSubmit then checks length, spaces and matching before sendBindRequest
 * runs. The response returns in onExchange as request 39; on success it opens BindSuccessActivity
 * and records the card in PersonInfo.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class BindSetTradePswdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivNewDel,ivConfirmDel,ivNewShow,ivConfirmShow;
	private Button btBindNext;
	private EditText etSetPswd,etConfirmPswd;
	
	/**
	 * The Filled flags mirror whether each field is non-empty and are updated in afterTextChanged;
	 * the Shown flags track each eye toggle.
	 */
	private Boolean isNewFilled = false;
	private Boolean isNewShown = false;
	private Boolean isConfirmFilled = false;
	private Boolean isConfirmShown = false;
	
	/**
	 * Read by BindSuccessActivity to finish this screen when the flow ends.
	 */
	public static BindSetTradePswdActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);

		setOpenActPostBe(PostBeConstant.BIND_PSWD_00);
		setContentView(R.layout.activity_bind_tradepswd);
		init();
		
		instance = this;
		
	}
	
	private void init(){
		
		btBindNext = (Button) findViewById(R.id.bind_tradepswd_submit);
		btBindNext.setOnClickListener(this);
		
		ivNewDel = (ImageView) findViewById(R.id.bind_tradepswd_password_delete);
		ivNewDel.setOnClickListener(this);
		
		ivConfirmDel = (ImageView) findViewById(R.id.bind_tradepswd_ensurepassword_delete);
		ivConfirmDel.setOnClickListener(this);
		
		ivNewShow = (ImageView) findViewById(R.id.bind_tradepswd_password_show);
		ivNewShow.setOnClickListener(this);
		
		ivConfirmShow = (ImageView) findViewById(R.id.bind_tradepswd_ensurepassword_show);
		ivConfirmShow.setOnClickListener(this);
		
		etSetPswd = (EditText) findViewById(R.id.bind_tradepswd_password_edittext);
		etSetPswd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s)){
					ivNewDel.setVisibility(View.GONE);
				}else{
					ivNewDel.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s)){
					isNewFilled = false;
				}else{
					isNewFilled = true;
				}
				// Called after every change to either field, because the button depends on both
				// flags.
				changeNewPswdNextBt();
			}
		});
		
		etConfirmPswd = (EditText) findViewById(R.id.bind_tradepswd_ensurepassword_edittext);
		etConfirmPswd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s)){
					ivConfirmDel.setVisibility(View.GONE);
				}else{
					ivConfirmDel.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s)){
					isConfirmFilled = false;
				}else{
					isConfirmFilled = true;
				}
				changeNewPswdNextBt();
			}
		});
		
	}
	
	/**
	 * Enables submit only when both fields have text: typing into the first field alone leaves it
	 * disabled. Length and match rules are checked later, in bindSubmit.
	 */
	private void changeNewPswdNextBt(){
		if(isNewFilled && isConfirmFilled){
			btBindNext.setBackgroundResource(R.drawable.login_btn_selector);
			btBindNext.setEnabled(true);
		}else{
			btBindNext.setBackgroundResource(R.drawable.login_btn_selector_disable);
			btBindNext.setEnabled(false);
		}
	}

	private void sendBindRequest() {
		dialogRemind("正在进行绑卡，请稍候。",false);
		HelperUtils.httptag = 1;
		
		MD5Hash mMd5Hash = new MD5Hash();
		String strDate = getPayUrlDate();// 获取订单日期
		String strOrderId = createMerSeqId();
		
		// The typed password is not sent as is: it is hashed as MD5 of NetworkManager.TRADESORT
		// followed by the password, and this hash goes into both trade_password and the sign.
		String tradePasswordMd5result = mMd5Hash.getMD5ofStr(NetworkManager.TRADESORT + etSetPswd.getText().toString());
		
		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.account.trust.card.bind");
		params.put("order_date", strDate);
		params.put("order_id", strOrderId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		// The user id comes from the PersonInfo singleton, so a logged-in user is expected here.
		params.put("user_id", PersonInfo.getInstance().getUsrCustId());
		params.put("trade_password", tradePasswordMd5result);
		// Card fields are read from this screen's intent extras, which BindBankTellCheckActivity
		// filled.
		params.put("card_no", getIntent().getExtras().getString("bankCardNum"));			
		params.put("bank_id", getIntent().getExtras().getString("bankId"));
		params.put("bank_province_id", getIntent().getExtras().getString("bankProvinceId"));
		params.put("bank_area_id", getIntent().getExtras().getString("bankAreaId"));
		params.put("bank_mobile", getIntent().getExtras().getString("bankTellNum"));
		// The sign is the MD5 of all parameter values in put order followed by
		// NetworkManager.ELSESORT; keep it in step with the params above.
		params.put("sign", mMd5Hash.getMD5ofStr("10" + "ttysale.account.trust.card.bind"
				+ strDate + strOrderId + NetworkManager.MERCUSTID + "00"
				+ PersonInfo.getInstance().getUsrCustId() + tradePasswordMd5result
				+ getIntent().getExtras().getString("bankCardNum")			
				+ getIntent().getExtras().getString("bankId")
				+ getIntent().getExtras().getString("bankProvinceId")
				+ getIntent().getExtras().getString("bankAreaId")
				+ getIntent().getExtras().getString("bankTellNum")
				+ NetworkManager.ELSESORT));

		// Tag 39 routes the response to onExchange case 39.
		sendAsyncHttpRequestPayUrl(NetworkManager.BIND, params, "post", myHandler, 39, 20000);
	}
	
	/**
	 * Only what 1 is handled: obj is shown as a toast. The handler is passed to the HTTP helper
	 * with the request.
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
            }  
        }  
    }; 
	
	@SuppressWarnings({ "unchecked", "unused" })
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);

		_jsonData = jsonData;
		dialogDismiss();
		switch (netNumber) {
			case 39:
				// Only return_code "0" counts as a successful bind; any other value leaves the
				// user on this screen.
				if ("0".equals(jsonData.get("return_code"))) {
					Intent intent = new Intent(BindSetTradePswdActivity.this, BindSuccessActivity.class);
					startActivity(intent);
					// Marks the user as having a bound card and stores the card number and bank
					// name from this screen's intent.
					PersonInfo.getInstance().setBankCard(getIntent().getExtras().getString("bankCardNum"));
					PersonInfo.getInstance().setBankName(getIntent().getExtras().getString("bankName"));
					PersonInfo.getInstance().setIsBindCard(true);
				}//[end]if
				break;
		}//[end]switch	
	}//[end]onExchange()
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
			case R.id.bind_tradepswd_password_delete:
				etSetPswd.setText("");
				break;
	
			case R.id.bind_tradepswd_ensurepassword_delete:
				etConfirmPswd.setText("");
				break;
	
			case R.id.bind_tradepswd_password_show:
				// Visible-password input type shows the characters and password type hides them;
				// the icon and flag switch with it.
				if (!isNewShown) {
					sendPostbe(PostBeConstant.BIND_PSWD_01);
					ivNewShow.setImageResource(R.drawable.eye_open);
					etSetPswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isNewShown = true;
				} else if (isNewShown) {
					sendPostbe(PostBeConstant.BIND_PSWD_02);
					ivNewShow.setImageResource(R.drawable.eye_close);
					etSetPswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isNewShown = false;
				}
				break;
				
			case R.id.bind_tradepswd_ensurepassword_show:
				if (!isConfirmShown) {
					sendPostbe(PostBeConstant.BIND_PSWD_01);
					ivConfirmShow.setImageResource(R.drawable.eye_open);
					etConfirmPswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isConfirmShown = true;
				} else if (isConfirmShown) {
					sendPostbe(PostBeConstant.BIND_PSWD_02);
					ivConfirmShow.setImageResource(R.drawable.eye_close);
					etConfirmPswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isConfirmShown = false;
				}
				break;
				
			case R.id.bind_tradepswd_submit:
				// The tracking event is sent before validation, so invalid submits are counted
				// too.
				sendPostbe(PostBeConstant.BIND_PSWD_03);
				bindSubmit();
				break;
		}//[end]switch
	}
	
	// 绑定跳转
	private void bindSubmit(){
			
		// Checks run in order: length must be 6 to 16 inclusive, then no spaces, then both fields
		// equal, and only the first failure is toasted. "12345" (5 characters) is rejected here,
		// while "123456" goes on to the space check.
		if(etSetPswd.getText().toString().length() >= 6 
				&& etSetPswd.getText().toString().length() <= 16){
			
			if(etSetPswd.getText().toString().contains(" ")){
				showToast(_activity, "密码不能有空格，请确认",3000);
			}else if(!etSetPswd.getText().toString().equals(etConfirmPswd.getText().toString())){
				showToast(_activity, "密码不一致，请重新确认",3000);
			}else{
				sendBindRequest();
			}	
		}else{
			showToast(_activity, "请输入6到16位交易密码",3000);
		}
			
	}

}
