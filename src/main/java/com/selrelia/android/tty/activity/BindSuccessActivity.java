/*
 * Final screen of the bank-card bind flow. The back key and the back button close the earlier bind
 * screens through their static instance fields and then close this screen. The search button first
 * opens SearchActivity and then closes the same screens.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;

public class BindSuccessActivity extends BaseActivity implements View.OnClickListener {

	private Button btBack,btGoSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);

		setOpenActPostBe(PostBeConstant.BIND_RESULT_00);
		setContentView(R.layout.activity_bind_success);
		init();
	}
	
	private void init(){
		
		btBack = (Button) findViewById(R.id.bind_success_back);
		btBack.setOnClickListener(this);
		
		btGoSearch = (Button) findViewById(R.id.bind_success_gosearch);
		btGoSearch.setOnClickListener(this);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes this screen; this call also closes the earlier bind
		// screens.
		finishBindProcess();
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
			case R.id.bind_success_gosearch:
				sendPostbe(PostBeConstant.BIND_RESULT_02);
				Intent intent = new Intent(BindSuccessActivity.this, SearchActivity.class);
				// SearchActivity is started before the bind screens are finished, so it is the
				// screen left in front.
				startActivity(intent);	
				finishBindProcess();
				break;
				
			case R.id.bind_success_back:
				sendPostbe(PostBeConstant.BIND_RESULT_01);
				finishBindProcess();
				break;
		}//[end]switch
	}

	/**
	 * Finishes the last stored instance of each earlier bind screen, skipping any whose field is
	 * null, and then finishes this one.
	 */
	private void finishBindProcess() {
		if(BindBankTellCheckActivity.instance != null){
			BindBankTellCheckActivity.instance.finish();
		}
		if(BindSetTradePswdActivity.instance != null){
			BindSetTradePswdActivity.instance.finish();
		}
		if(BindBankCardActivity.instance != null){
			BindBankCardActivity.instance.finish();
		}
		finish();
		
	}

	
}
