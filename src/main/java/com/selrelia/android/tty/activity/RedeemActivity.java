/*
 * Collects a fund redemption request, made of a share amount and three yes/no choices, and
 * forwards it with the fund details to RedeemConfirmActivity. The fund fields arrive as intent
 * extras and are passed on unchanged. The three choices live in public "Y"/"N" string fields that
 * onClick flips as the paired check images are tapped. fundTypeCode comes from the local fund
 * database and decides whether quick payout can be chosen and how many days the payout hint
 * quotes. changehint rebuilds that hint after each change, and the hint text is sent along too.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TypefaceUtil;

public class RedeemActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvFundName;
	private TextView tvFundNum;
	private TextView tvNetVal;
	private TextView tvShareOwn;
	private TextView tvType;
	private TextView tvAllshare;
	private TextView tvPayhint;
	private TextView tvPayQuickHint;
	private TextView tvPayQuick;
	private ImageView ivAbandon;
	private ImageView ivContinue;
	private ImageView ivNormal;
	private ImageView ivQuick;
	private ImageView ivAcount;
	private ImageView ivCard;
	private ImageView ivRedbottom;
	private ImageView ivRedeemDel;
	private EditText edShare;
	private Button btNext;
	/**
	 * The choice fields hold "Y" or "N" and stay null until initChoice runs, so changehint and
	 * countdays must not be reached before it. This one is Y for continue and N for abandon.
	 */
	public String Redeem_over_choice;
	/**
	 * Y for quick payout, N for normal; it starts as Y and is forced to N whenever quick payout is
	 * unavailable.
	 */
	public String Redeem_toaccount_choice;
	public String Redeem_cashto_choice;
	private DbDao dbDao;
	/**
	 * Assigned only after initView, so it is still 0 while initView builds the first hint. That
	 * hint takes the quick branch of countdays, which does not read it.
	 */
	private int fundTypeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOpenActPostBe(PostBeConstant.REDEEM_00);
		setContentView(R.layout.activity_redeem);
		initView();
		countdays();
		dbDao = new DbDao(this, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
		fundTypeCode = dbDao.isCurrencyOrQDII(getIntent().getStringExtra("fundCode"));
		// Any type other than 1 gets quick payout greyed out and disabled. performClick on the
		// normal option runs its onClick case, which sets the choice to N, rebuilds the hint with
		// the now-known type and also sends the REDEEM_07 event.
		if (fundTypeCode != 1) {
			tvPayQuick.setTextColor(this.getResources().getColor(R.color.hint_gray));
			tvPayQuickHint.setText(this.getResources().getString(R.string.redeem_payquick_none));
			ivRedbottom.setVisibility(View.INVISIBLE);
			ivNormal.performClick();
			ivQuick.setClickable(false);
		}
	}

	private void initView() {
		tvPayhint = (TextView) findViewById(R.id.redeem_payhint);
		ivRedbottom = (ImageView) findViewById(R.id.redeem_payquick_redpoint);
		tvPayQuick = (TextView) findViewById(R.id.redeem_payquick_tv);
		tvPayQuickHint = (TextView) findViewById(R.id.redeem_payquick_hint);
		tvFundName = (TextView) findViewById(R.id.tv_redeem_fname);
		tvFundNum = (TextView) findViewById(R.id.tv_redeem_fcode);
		tvNetVal = (TextView) findViewById(R.id.tv_redeem_netval);
		tvShareOwn = (TextView) findViewById(R.id.tv_redeem_share);
		tvType = (TextView) findViewById(R.id.tv_redeem_type);
		tvAllshare = (TextView) findViewById(R.id.redeem_all_tv);
		tvAllshare.setOnClickListener(this);
		ivQuick = (ImageView) findViewById(R.id.redeem_payquick);
		ivQuick.setOnClickListener(this);
		ivNormal = (ImageView) findViewById(R.id.redeem_normal);
		ivNormal.setOnClickListener(this);
		ivAbandon = (ImageView) findViewById(R.id.redeem_abandon);
		ivAbandon.setOnClickListener(this);
		ivContinue = (ImageView) findViewById(R.id.redeem_continue);
		ivContinue.setOnClickListener(this);
		ivAcount = (ImageView) findViewById(R.id.redeem_account);
		ivAcount.setOnClickListener(this);
		ivCard = (ImageView) findViewById(R.id.redeem_card);
		ivCard.setOnClickListener(this);
		ivRedeemDel = (ImageView) findViewById(R.id.bt_redeem_delete);
		ivRedeemDel.setOnClickListener(this);
		btNext = (Button) findViewById(R.id.redeem_next_bt);
		btNext.setOnClickListener(this);
		edShare = (EditText) findViewById(R.id.ed_redeem_share);
		edShare.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					ivRedeemDel.setVisibility(View.GONE);
				} else {
					ivRedeemDel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is disabled for empty text, for all zeros such as "000", and for zero
				// decimals such as ".", "0." or "0.00"; "0.5" enables it.
				if (TextUtils.isEmpty(s.toString()) || s.toString().matches("0{1,}")
						|| s.toString().matches("0*\\.0*")) {
					btNext.setEnabled(false);
				} else {
					btNext.setEnabled(true);
				}
			}
		});
		// Order matters: initChoice must set the choice strings before changehint reads them.
		setTextInfo();
		initChoice();
		changehint();
	}

	private void changehint() {
		String hinttail;
		// Hint is head + day count + tail. The head depends on payout speed, the tail on the
		// destination, and the day count comes from countdays.
		if (Redeem_cashto_choice.equals("Y")) {
			hinttail = this.getResources().getString(R.string.redeem_payhint_tail2);
		} else {
			hinttail = this.getResources().getString(R.string.redeem_payhint_tail1);
		}
		String hinthead;
		if (Redeem_toaccount_choice.equals("Y")) {
			hinthead = this.getResources().getString(R.string.redeem_payhint_head1);
		} else {
			hinthead = this.getResources().getString(R.string.redeem_payhint_head2);
		}
		String hintbody = countdays();

		tvPayhint.setText(hinthead + hintbody + hinttail);
	}

	private void setTextInfo() {
		tvFundName.setText(getIntent().getStringExtra("fundName"));
		tvFundNum.setText(getIntent().getStringExtra("fundCode"));
		tvNetVal.setText(getIntent().getStringExtra("netValue"));
		tvShareOwn.setText(getIntent().getStringExtra("avlShare"));
		// Fee type label is a fixed string, not read from the intent.
		tvType.setText("前端收费");
		Typeface type = TypefaceUtil.getLightFont(this);
		tvFundNum.setTypeface(type);
		tvNetVal.setTypeface(type);
		tvShareOwn.setTypeface(type);
	}

	private void initChoice() {
		ivAbandon.setImageResource(R.drawable.gou_green);
		Redeem_over_choice = "N";
		ivAcount.setImageResource(R.drawable.gou_green);
		Redeem_cashto_choice = "N";
		ivQuick.setImageResource(R.drawable.gou_green);
		Redeem_toaccount_choice = "Y";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_redeem_delete:
			edShare.setText("");
			break;
		case R.id.redeem_all_tv:
			// all
			edShare.setText(tvShareOwn.getText().toString().replace(",", ""));
			sendPostbe(PostBeConstant.REDEEM_01);
			break;
		case R.id.redeem_abandon:
			// no
			ivAbandon.setImageResource(R.drawable.gou_green);
			ivContinue.setImageResource(R.drawable.gou_gray);
			Redeem_over_choice = "N";
			// Choosing abandon re-enables quick payout for type 1 but leaves normal selected, so
			// the user must tap quick again.
			if (fundTypeCode == 1) {
				ivQuick.setClickable(true);
				tvPayQuick.setTextColor(this.getResources().getColor(R.color.text_black));
			}
			sendPostbe(PostBeConstant.REDEEM_02);
			break;
		case R.id.redeem_continue:
			// yes
			ivAbandon.setImageResource(R.drawable.gou_gray);
			ivContinue.setImageResource(R.drawable.gou_green);
			Redeem_over_choice = "Y";
			// For type 1, continuing rules out quick payout. A toast warns if quick was selected,
			// the option is disabled, and normal is clicked in code, which also fires REDEEM_07
			// and refreshes the hint.
			if (fundTypeCode == 1) {
				if (Redeem_toaccount_choice.equals("Y")) {
					showToast(this, this.getResources().getString(R.string.redeem_over_toast), 3000);
				}
				ivQuick.setClickable(false);
				tvPayQuick.setTextColor(this.getResources().getColor(R.color.hint_gray));
				ivNormal.performClick();
			}
			sendPostbe(PostBeConstant.REDEEM_03);
			break;
		case R.id.redeem_account:
			ivAcount.setImageResource(R.drawable.gou_green);
			ivCard.setImageResource(R.drawable.gou_gray);
			Redeem_cashto_choice = "N";
			changehint();
			sendPostbe(PostBeConstant.REDEEM_04);
			break;
		case R.id.redeem_card:
			ivAcount.setImageResource(R.drawable.gou_gray);
			ivCard.setImageResource(R.drawable.gou_green);
			Redeem_cashto_choice = "Y";
			changehint();
			sendPostbe(PostBeConstant.REDEEM_05);
			break;
		case R.id.redeem_payquick:
			ivNormal.setImageResource(R.drawable.gou_gray);
			ivQuick.setImageResource(R.drawable.gou_green);
			Redeem_toaccount_choice = "Y";
			changehint();
			sendPostbe(PostBeConstant.REDEEM_06);
			break;
		case R.id.redeem_normal:
			ivQuick.setImageResource(R.drawable.gou_gray);
			ivNormal.setImageResource(R.drawable.gou_green);
			Redeem_toaccount_choice = "N";
			changehint();
			sendPostbe(PostBeConstant.REDEEM_07);
			break;
		case R.id.redeem_next_bt:
			sendPostbe(PostBeConstant.REDEEM_08);
			String edShareStr = edShare.getText().toString().trim();
			// Only a value that FormatUtil.isDouble accepts goes on. The original fund extras, the
			// normalised share, the three choices and the shown hint text are forwarded.
			if (FormatUtil.isDouble(edShareStr)) {
				Intent intent = new Intent(RedeemActivity.this, RedeemConfirmActivity.class);
				intent.putExtra("fundName", getIntent().getStringExtra("fundName"));
				intent.putExtra("fundCode", getIntent().getStringExtra("fundCode"));
				intent.putExtra("netValue", getIntent().getStringExtra("netValue"));
				intent.putExtra("avlShare", getIntent().getStringExtra("avlShare"));
				String redeemShare = doWithShare(edShareStr);
				intent.putExtra("redeemShare", redeemShare);
				intent.putExtra("redeemOver", Redeem_over_choice);
				intent.putExtra("redeemCashto", Redeem_cashto_choice);
				intent.putExtra("redeemToaccount", Redeem_toaccount_choice);
				intent.putExtra("redeemToaccountHint", tvPayhint.getText().toString());
				startActivity(intent);
			} else {
				showToast(RedeemActivity.this, "赎回金额仅可输入数字", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	// 到账日期
	private String countdays() {
		// Returns the day count as text. Quick payout gives 1 to the account and 2 to the card.
		// Normal payout gives 2 or 3 for type 2, 8 or 9 for type 3, and 4 or 5 for any other type,
		// the second value being for the card. Example: normal payout, type 3, card gives "9".
		String hint_day;
		if (Redeem_toaccount_choice.equals("Y")) {
			if (Redeem_cashto_choice.equals("N")) {
				hint_day = "1";
			} else {
				hint_day = "2";
			}
		} else {
			if (fundTypeCode == 2) {// 货币
				if (Redeem_cashto_choice.equals("N")) {
					hint_day = "2";
				} else {
					hint_day = "3";
				}
			} else if (fundTypeCode == 3) {
				if (Redeem_cashto_choice.equals("N")) {
					hint_day = "8";
				} else {
					hint_day = "9";
				}
			} else {// 普通
				if (Redeem_cashto_choice.equals("N")) {
					hint_day = "4";
				} else {
					hint_day = "5";
				}
			}
		}
		return hint_day;
	}

	/**
	 * Normalises the typed share before formatting. With a trailing dot every dot is removed, so
	 * "12." becomes "12". A leading dot gets a zero in front, so ".5" becomes "0.5". Anything else
	 * goes unchanged to FormatUtil.StringFormatWith2Dec.
	 */
	private String doWithShare(String edShareStr) {
		String redeemShare = "";
		if (edShareStr.charAt(edShareStr.length() - 1) == '.') {
			redeemShare = FormatUtil.StringFormatWith2Dec(edShareStr.replace(".", ""));
		} else if (edShareStr.charAt(0) == '.') {
			redeemShare = FormatUtil.StringFormatWith2Dec("0" + edShareStr);
		} else {
			redeemShare = FormatUtil.StringFormatWith2Dec(edShareStr);
		}
		return redeemShare;
	}
}
