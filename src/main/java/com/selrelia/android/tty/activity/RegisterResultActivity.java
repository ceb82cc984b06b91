/*
 * Shows registration success and offers two ways on: binding a bank card or opening the main
 * screen. Both buttons set the login flag in HelperUtils, log an event and finish this screen, and
 * Back is consumed, so only these buttons leave it.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;

/**
 * 天天赢注册成功界面
 */
public class RegisterResultActivity extends BaseActivity implements
		View.OnClickListener {
	/** 标记从哪个界面跳转过来 */
	public final static String FLAG = "bind_card";
	/** 绑定银行卡 */
	private Button btnBindCard;
	/** 完成 */
	private Button btnSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOpenActPostBe(PostBeConstant.REG_RESULT_00);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.register_result);
		btnBindCard = (Button) findViewById(R.id.btn_bind_card);
		btnSuccess = (Button) findViewById(R.id.btn_complete_result);
		btnBindCard.setOnClickListener(this);
		btnSuccess.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind_card:
			sendPostbe(PostBeConstant.REG_RESULT_01);
			Intent intentGoBind = new Intent(this, BindBankCardActivity.class);
			HelperUtils.getInstance().setIs_login_ok(true);
			// Passes FLAG as both the extra's key and its value.
			intentGoBind.putExtra(FLAG, FLAG);
			startActivity(intentGoBind);
			finish();
			break;
		case R.id.btn_complete_result:
			sendPostbe(PostBeConstant.REG_RESULT_02);

			Intent main = new Intent(this, MainActivity.class);
			HelperUtils.getInstance().setIs_login_ok(true);
			main.putExtra("user_name", PersonInfo.getInstance().getName());
			// tab_index is passed through from this screen's launch intent, defaulting to 0.
			main.putExtra("tab_index", getIntent().getIntExtra("tab_index", 0));
			// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the activities
			// above it instead of stacking a new copy.
			main.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the screen can only be left through its buttons.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
