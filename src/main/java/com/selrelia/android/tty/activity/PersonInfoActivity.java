/*
 * Shows the current user's profile from the PersonInfo singleton with the ID, mobile and bank card
 * numbers masked, and links to the risk-level and card-binding screens. init finds the views,
 * fills them through setText and sets up the bank section through bindCard. onResume redoes the
 * card parts only when the bound state has changed, and onNewIntent refreshes only the risk type.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.utils.PostBeConstant;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvName;
	private TextView tvId;
	private TextView tvMobileNum;
	private TextView tvRiskType;
	private TextView tvRiskRating;
	private TextView tvBank;
	private TextView tvBankCard;
	private LinearLayout linBankCard;
	private View viewBankCard;
	private ImageView imvArrow;
	private RelativeLayout relBindCard;
	/**
	 * Bound state last applied in onResume. It starts false and is not set in onCreate, so a user
	 * already bound at launch causes one refresh on the first onResume.
	 */
	private boolean isBindCardCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		setOpenActPostBe(PostBeConstant.SIDE_PERSONINFO_00);
		init();
	}

	/**
	 * 初始化
	 * 
	 */
	private void init() {
		tvName = (TextView) findViewById(R.id.pi_name_tv);
		tvId = (TextView) findViewById(R.id.pi_id_tv);
		tvMobileNum = (TextView) findViewById(R.id.pi_mobilenum_tv);
		tvRiskType = (TextView) findViewById(R.id.pi_risk_rating_tv);
		tvBank = (TextView) findViewById(R.id.pi_bankname_tv);
		tvBankCard = (TextView) findViewById(R.id.pi_bankcard_tv);
		tvRiskRating = (TextView) findViewById(R.id.re_risk_rating_tv);
		linBankCard = (LinearLayout) findViewById(R.id.lin_bankcard);
		viewBankCard = findViewById(R.id.view_bankcard);
		relBindCard = (RelativeLayout) findViewById(R.id.rel_bindcard);
		imvArrow = (ImageView) findViewById(R.id.imv_arrow);
		tvRiskRating.setOnClickListener(this);
		relBindCard.setOnClickListener(this);
		setText();
		bindCard();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isBindCardCurrent != PersonInfo.getInstance().getIsBindCard()) {
			bindCard();
			isBindCardCurrent = PersonInfo.getInstance().getIsBindCard();
			// Bank name and card are rewritten here because setText runs only once, in init,
			// before binding could have happened on the bind screen.
			tvBank.setText(PersonInfo.getInstance().getBankName());
			String bankCard = replaceNumber(PersonInfo.getInstance().getBankCard(), 4, 4);
			tvBankCard.setText(bankCard);
		}
	}

	/**
	 * 绑卡布局
	 * 
	 */
	private void bindCard() {
		// Unbound: card details are hidden, the arrow is shown and the row opens the bind screen.
		// Bound: details are shown and the row is disabled so it cannot be tapped again.
		if (!PersonInfo.getInstance().getIsBindCard()) {
			linBankCard.setVisibility(View.GONE);
			viewBankCard.setVisibility(View.GONE);
			imvArrow.setVisibility(View.VISIBLE);
			relBindCard.setEnabled(true);
		} else {
			linBankCard.setVisibility(View.VISIBLE);
			viewBankCard.setVisibility(View.VISIBLE);
			imvArrow.setVisibility(View.GONE);
			relBindCard.setEnabled(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the risk type is refreshed when the activity is brought back with a new intent; all
		// other fields keep the values written by setText.
		if (tvRiskType != null) {
			tvRiskType.setText(PersonInfo.getInstance().getRiskType());
		}
	}

	/**
	 * 设置text内容
	 * 
	 */
	private void setText() {
		tvName.setText(PersonInfo.getInstance().getName());
		String idCard = replaceNumber(PersonInfo.getInstance().getId(), 4, 4);
		tvId.setText(idCard);
		String mobileNum = replaceMobileNumber(PersonInfo.getInstance().getMobilenumber());
		tvMobileNum.setText(mobileNum);
		tvRiskType.setText(PersonInfo.getInstance().getRiskType());
		tvBank.setText(PersonInfo.getInstance().getBankName());
		String bankCard = replaceNumber(PersonInfo.getInstance().getBankCard(), 4, 4);
		tvBankCard.setText(bankCard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_risk_rating_tv:
			sendPostbe(PostBeConstant.SIDE_PERSONINFO_01);
			goIntent(RiskLevelActivity.class);
			break;
		case R.id.rel_bindcard:
			sendPostbe(PostBeConstant.SIDE_PERSONINFO_02);
			// 绑卡
			Intent intentGoBind = new Intent(PersonInfoActivity.this, BindBankCardActivity.class);
			startActivity(intentGoBind);
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * @Description 敏感信息替换*****
	 * @param str
	 * @param strLength
	 * @param endlength
	 * @return String
	 */
	private String replaceNumber(String str, int strLength, int endlength) {
		// Keeps the first strLength and last endlength characters and stars the rest, so a
		// 16-character card with 4 and 4 becomes four characters, eight stars and four characters.
		// The middle is passed to String.split, which treats it as a regular expression, and the
		// two pieces around it become the kept ends. Empty or null input returns an empty string.
		String returnStr = "";
		if (TextUtils.isEmpty(str)) {
			return returnStr;
		} else {
			StringBuilder sb = new StringBuilder();
			String str1 = str.substring(strLength, str.length() - endlength);
			String[] str1New = str.split(str1);
			sb.append(str1New[0]);
			for (int i = 0; i < str1.length(); i++) {
				sb.append("*");
			}
			sb.append(str1New[1]);
			returnStr = sb.toString();
		}
		return returnStr;
	}

	/**
	 * 
	 * @Description 手机号替换
	 * @param str
	 * @return String
	 */
	private String replaceMobileNumber(String str) {
		String returnStr = "";
		if (TextUtils.isEmpty(str)) {
			return returnStr;
		} else {
			// Eleven or more characters keep the first three and the last four with exactly four
			// stars between, so 11 digits become 3 + 4 + 4. Shorter strings are shown unmasked.
			if (str != null && str.length() >= 11) {
				returnStr = str.substring(0, 3) + "****" + str.substring(str.length() - 4, str.length());
			} else {
				returnStr = str;
			}
			return returnStr;
		}
	}
}
