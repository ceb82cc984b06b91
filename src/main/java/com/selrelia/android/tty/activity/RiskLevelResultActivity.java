/*
 * Shows the risk type passed in "riskType" and logs the submitted answers each time it starts. The
 * button stores the type in PersonInfo and returns to PersonInfoActivity. The back key is
 * swallowed, so the button is the way forward from this screen.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;

public class RiskLevelResultActivity extends BaseActivity {
	private TextView tvRiskType;
	private Button btnResult;
	private String riskType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_risklevel_result);
		tvRiskType = (TextView) findViewById(R.id.tv_risk_type);
		btnResult = (Button) findViewById(R.id.btn_risklevel_complete);
		riskType = getIntent().getStringExtra("riskType");
		tvRiskType.setText(riskType);

		btnResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPostbe(PostBeConstant.TESTRESULT_01, new String[][] { { "risk_type",
						riskType } });
				Intent intent = new Intent(RiskLevelResultActivity.this,
						PersonInfoActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing PersonInfoActivity in the task and
				// closes the screens above it instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PersonInfo.getInstance().setRiskType(riskType);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen logs the answers again.
		sendPostbe(PostBeConstant.TESTRESULT_00, new String[][] { { "risk_answers",
				getIntent().getStringExtra("testAnswer") } });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen cannot be left that way.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
