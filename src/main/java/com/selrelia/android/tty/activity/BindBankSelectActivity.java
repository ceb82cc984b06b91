/*
 * Shows the bank list passed in by BindBankCardActivity and returns the tapped bank. init unwraps
 * the list, builds a footer naming every bank abbreviation and hands the list to
 * BindBankSelectAdapter; onItemClick sends the chosen name and id back with result code 11 and
 * closes the page.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelia.android.tty.adapter.BindBankSelectAdapter;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindBankSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

	private ListView bankListView;
	private View bankListFooterView; //listview 尾部view
	private TextView bankListFooterDesTextView; //尾部支持银行布局
	private List<HashMap<String, String>> bankList = new ArrayList<HashMap<String, String>>(); // 银行列表
	private BindBankSelectAdapter bankSelectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOpenActPostBe(PostBeConstant.BIND_BANK_00);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_banklist);
		init();
	}

	// 初始化页面控件
	private void init() {
		bankListFooterView = LayoutInflater.from(this).inflate(R.layout.footerview_banklist,null);
		bankListFooterDesTextView = (TextView) bankListFooterView.findViewById(R.id.banklist_tips_3);
		bankListView = (ListView) findViewById(R.id.bind_banklist_lv);
		// 获取银行列表数据
		ArrayList list = getIntent().getExtras().getParcelableArrayList(
				"banklist");
		// The extra is a one-element list whose element 0 is the bank list itself, as packed by
		// startBankSelect.
		bankList = (List<HashMap<String, String>>) list.get(0);
		// 底部文案
		getFooterDes(bankList);
		bankSelectAdapter = new BindBankSelectAdapter(bankList, this);
		// The footer is added non-selectable and after the items, so positions in onItemClick
		// index bankList directly.
		bankListView.addFooterView(bankListFooterView,null,false);
		bankListView.setAdapter(bankSelectAdapter);
		bankListView.setOnItemClickListener(this);
	}

	/**
	 * 根据后台接口的数据 拼接成尾部说明
	 */
	private void getFooterDes(List<HashMap<String,String>> bankList){
		// Joins the header string, each non-empty bank_name_abbr and the footer string;
		// abbreviations A and B give header + "A、B" + footer. A null or empty list leaves the text
		// blank.
		bankListFooterDesTextView.setText("");
		if(bankList == null|| bankList.size() == 0)
			return;
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.bind_banklist_tips3_header));
		for(int i = 0;i < bankList.size();i++){
			if(!bankList.get(i).get("bank_name_abbr").isEmpty()){
				sb.append(bankList.get(i).get("bank_name_abbr"));
				// A separator follows every entry except the one at the last index.
				if(i != bankList.size()-1){
					sb.append("、");
				}
			}
		}
		sb.append(getResources().getString(R.string.bind_banklist_tips4_footer));
		bankListFooterDesTextView.setText(sb.toString());
	}

	/**
	 * 点击银行列表项，返回所选银行
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Logs the tapped bank_id before returning it.
		sendPostbe(PostBeConstant.BIND_BANK_01, new String[][] { { "bank_id",
				bankList.get(position).get("bank_id") } });
		Intent dataIntent = new Intent();
		dataIntent.putExtra("bank_name", bankList.get(position).get(
				"bank_name"));
		dataIntent.putExtra("bank_id", bankList.get(position).get("bank_id"));
		// Result code 11 is the value BindBankCardActivity's onActivityResult switches on for a
		// bank choice.
		setResult(11, dataIntent);
		finish();
	}
}
