/*
 * Searches the local fund database as the user types and lists the matches; tapping a match opens
 * FundDetailActivity for a result. Each text change runs a new query in refreshSearchList, which
 * creates SearchListAdapter on the first non-empty query and refreshes it after that. When the
 * detail screen reports an attention change, the clicked row is updated in place. On leaving, the
 * adapter's ifChangeAtten flag is copied into the static ifAttenChange.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelia.android.tty.adapter.SearchListAdapter;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundKeyInfo;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;

import java.util.List;

public class SearchActivity extends BaseActivity {

	private TextView tvCancel, tvUnfound;// 取消按钮，未找到提示
	private ImageView ivDelete;// 删除按钮
	private EditText edtSearch;// 搜索框
	private ListView lvFundlist;// 搜素后的结果列表
	private List<FundKeyInfo> datalist;// 数据源
	private SearchListAdapter adapter;// 适配器
	private DbDao dbDao;// 数据库访问对象
	/**
	 * Static and public so it stays readable after this screen finishes; written only on cancel or
	 * back.
	 */
	public static boolean ifAttenChange;
	/**
	 * Index into datalist, valid only while the list is unchanged between the click and
	 * onActivityResult.
	 */
	private int clickedPosition;// 记录被点击的位置，配合关注状态改变数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setOpenActPostBe(PostBeConstant.SEARCH_00);
		setContentView(R.layout.activity_search);
		// Opened here and closed in onDestroy.
		dbDao = new DbDao(SearchActivity.this, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
		initView();
	}

	private void initView() {
		// 若为true代表仅用于搜索可申购基金
		final boolean onlySubscribe = getIntent().getBooleanExtra(
				"only_subscribe", false);

		tvCancel = (TextView) findViewById(R.id.tv_search_cancel);
		ivDelete = (ImageView) findViewById(R.id.iv_search_del);
		edtSearch = (EditText) findViewById(R.id.edt_search_input);
		lvFundlist = (ListView) findViewById(R.id.lv_search_list);
		tvUnfound = (TextView) findViewById(R.id.tv_search_nodata);

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != adapter) {
					ifAttenChange = adapter.ifChangeAtten;
				}
				sendPostbe(PostBeConstant.SEARCH_01);
				finish();
			}
		});

		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtSearch.setText("");
			}
		});

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					ivDelete.setVisibility(View.INVISIBLE);
				} else {
					ivDelete.setVisibility(View.VISIBLE);
				}
				// "" + s turns the Editable into a String; every keystroke queries again.
				refreshSearchList("" + s, onlySubscribe);
			}
		});

		lvFundlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				clickedPosition = position;
				Intent intent = new Intent(SearchActivity.this,
						FundDetailActivity.class);
				intent.putExtra("fund_code", datalist.get(position).getFund_code());
				// Opened with request code 20 so that onActivityResult can read the attention
				// change.
				startActivityForResult(intent, 20);
				sendPostbe(PostBeConstant.SEARCH_02, new String[][] { { "fund_code",
						datalist.get(position).getFund_code() } });
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode, not requestCode, is compared with 20, so the detail screen must finish with
		// result 20 for the change to apply.
		if (20 == resultCode) {
			if (data.getBooleanExtra("attention_change", false)) {
				// Updates the clicked row in place; a missing value extra gives 0.
				datalist.get(clickedPosition).setAttention(
						data.getIntExtra("attention_change_value", 0));
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Copies the adapter's change flag just as the cancel button does.
		if (null != adapter) {
			ifAttenChange = adapter.ifChangeAtten;
		}
		finish();
	}

	private void refreshSearchList(String condition, boolean onlySubscribe) {
		// 先清空数据源
		if (null != datalist) {
			// Clearing first means an empty condition refreshes the adapter with an empty list, so
			// the old results disappear.
			datalist.clear();
		}
		if (!TextUtils.isEmpty(condition)) {
			// The query returns a new list that replaces the cleared one.
			datalist = dbDao.queryFundKeyInfoLikeCondition(
					"fund_key_list_table", condition, true);
			if (null != adapter) {
				adapter.refresh(datalist);
			} else {
				adapter = new SearchListAdapter(SearchActivity.this, datalist,
						dbDao, onlySubscribe);
				lvFundlist.setAdapter(adapter);
			}

			// Zero matches swap the list for the not-found text.
			if (0 == datalist.size()) {
				tvUnfound.setVisibility(View.VISIBLE);
				lvFundlist.setVisibility(View.INVISIBLE);
			} else {
				tvUnfound.setVisibility(View.INVISIBLE);
				lvFundlist.setVisibility(View.VISIBLE);
				adapter.refresh(datalist);
			}
		} else {
			// Empty text hides the not-found hint and shows the cleared list.
			tvUnfound.setVisibility(View.INVISIBLE);
			lvFundlist.setVisibility(View.VISIBLE);
			if (null != adapter) {
				adapter.refresh(datalist);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DbDao opened in onCreate.
		dbDao.close();
	}

}
