/*
 * Searches the fund key table as the user types and lists the matching funds. Each row can toggle
 * the fund's followed state, open its detail screen or, for some funds, open a subscribe or login
 * screen. Each text edit posts the eChanged runnable, which replaces the shared list field with a
 * fresh query result. The adapter, the star callback, item clicks and onActivityResult all read
 * that same field by position. Clearing the box empties the list without querying, and an empty
 * result shows the no-data text through mHandler.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundKeyInfo;
import com.selrelia.android.tty.myinterface.ListItemClickHelp;
import com.selrelia.android.tty.utils.EditTextInputUtils;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;

import java.util.List;

public class MyAttenAddActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private EditText edtSearch;
	private ImageView ivDel;
	private ListView lvSearch;

	private TextView tvCancel;
	private TextView tvNodata;

	private DbDao dbDao;

	/**
	 * Current search results, replaced on every query. The adapter is first attached inside
	 * eChanged, right after this field is assigned, and every later read indexes into it by row
	 * position.
	 */
	private List<FundKeyInfo> list;
	private SearchListAdapter mAdapter;
	/**
	 * Runs eChanged on the main thread after the current text-change callback has returned,
	 * instead of querying inside the watcher itself.
	 */
	private Handler myhandler = new Handler();
	// 搜索词改变后执行的检索任务
	private Runnable eChanged = new Runnable() {
		public void run() {
			// Reads the box's text at run time, so the query uses whatever the text is when the
			// runnable runs, not the text at the moment it was posted.
			String dataSearch = edtSearch.getText().toString();

			if (list != null && list.size() != 0) {
				list.clear();
			}
			// The result replaces the field. The adapter reads list directly rather than keeping
			// its own copy, so it shows the new rows once it is notified.
			list = dbDao.queryFundKeyInfoLikeCondition(
					"fund_key_list_table", dataSearch, true);
			lvSearch.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			// 数据为空时显示提示信息
			if (list == null || list.size() == 0) {
				// Goes through mHandler with what = 1, the only code handleMessage reacts to.
				// beforeTextChanged hides the hint again on the next edit.
				mHandler.sendEmptyMessage(1);
			}
		}
	};
	// 列表点击回调的响应事件
	private ListItemClickHelp mCallBack;

	// 搜索不到数据时发送的消息
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 搜索不到数据时显示的提示文字
			if (msg.what == 1) {
				tvNodata.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   		MyApplication.getInstance().addActivity(this); 

		setContentView(R.layout.activity_matten_add);

		edtSearch = (EditText) findViewById(R.id.edt_search_input);
		ivDel = (ImageView) findViewById(R.id.iv_search_del);
		lvSearch = (ListView) findViewById(R.id.lv_search_list);
		tvCancel = (TextView) findViewById(R.id.tv_search_cancel); // 取消按钮，在inint中隐藏
		tvNodata = (TextView) findViewById(R.id.tv_search_nodata);

		inint();
	}

	/**
	 * 其他初始化操作
	 */
	private void inint() {
		// 数据库文件名、数据库版本号
		dbDao = new DbDao(MyAttenAddActivity.this, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);

		tvCancel.setVisibility(View.GONE);
		ivDel.setOnClickListener(this);
		setEdtSearchTextChanged();

		// mAdapter must exist before the first posted eChanged uses it. No text event can run
		// eChanged while onCreate is still executing.
		setListViewAdapter();

		// Until this runs, star clicks do nothing, because the adapter checks mCallBack for null.
		inintCallBack();
		
	}

	private void setListViewAdapter() {
		mAdapter = new SearchListAdapter(MyAttenAddActivity.this);
		lvSearch.setOnItemClickListener(this);
	}

	// 搜索功能
	private void setEdtSearchTextChanged() {
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Hides the no-data hint before every edit, so it only reappears if the new query
				// also finds nothing.
				tvNodata.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the box is empty, no query runs. For example, deleting the last character
				// hides the delete icon and empties the current list in place, leaving zero rows
				// instead of searching for an empty string.
				if (s.length() == 0) {
					ivDel.setVisibility(View.GONE);
					if (list != null && list.size() != 0) {
						list.clear();
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ivDel.setVisibility(View.VISIBLE);
					myhandler.post(eChanged);
				}
			}
		});
	}
	


	/**
	 * 回退到主页面
	 */
	public void onTitleBack(View view) {
		Intent backIntent = new Intent();
		// Sets result code 20 with an empty intent before handing over to the base class.
		setResult(20, backIntent);
		super.onTitleBack(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_del:
			if (edtSearch != null) {
				// Setting empty text fires the watcher's empty branch, which hides this icon and
				// clears the results.
				edtSearch.setText("");
			}
			break;
		}

	}

	private void inintCallBack() {
		mCallBack = new ListItemClickHelp() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View item, int position, long id, boolean isAdd) {
				// item is the star ImageView that the adapter passes in.
				ImageView imView = (ImageView) item;
				String fund_code = list.get(position).getFund_code();
				
				// isAdd is true when the row's attention is 1, so this branch unfollows: it shows
				// a gray star and writes 0 to both the database and the row. The else branch does
				// the reverse. Updating the row as well as the database keeps the next redraw
				// showing the same star.
				if (isAdd) { 
				 	    imView.setImageResource(R.drawable.xing_gray);
						updateAttentionState(fund_code, 0);
						list.get(position).setAttention(0);
				} else {
						imView.setImageResource(R.drawable.xing_red);
						updateAttentionState(fund_code, 1);
						list.get(position).setAttention(1);
				}
				mAdapter.notifyDataSetChanged();
			}

		};
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String fund_code = list.get(position).getFund_code();
		
		Intent fundDetail = new Intent(MyAttenAddActivity.this,
				FundDetailActivity.class);
		fundDetail.putExtra("fund_code", fund_code);
		startActivityForResult(fundDetail, 20); 		
		// Remembered so that onActivityResult can apply the detail screen's change to this row. It
		// is looked up by index, so the list must not change before the result comes back.
		clickedPosition = position;
	}

	/**
	 * 更新关注状态
	 * 
	 * @param fund_code
	 * @param attentionState
	 */
	private void updateAttentionState(String fund_code, int attentionState) {
		// An empty fund code skips the database write, but the caller still changes the star and
		// the row.
		if (!EditTextInputUtils.isEmpty(fund_code)) {
			dbDao.updateAttentionState(
					"fund_key_list_table", fund_code, attentionState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbDao != null) {
			dbDao.close();
		}

	}
	private int clickedPosition; //记录点击项在列表中的位置
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(20 == resultCode) {
			// Only applies a change when the result code is 20 and attention_change is true. A
			// missing attention_change_value counts as 0 (not followed).
			if (data.getBooleanExtra("attention_change", false)) {
				list.get(clickedPosition).setAttention(data.getIntExtra("attention_change_value", 0));
				mAdapter.notifyDataSetChanged();
				}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class SearchListAdapter extends BaseAdapter {

		private Context mContext;

		public SearchListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row reuses the view references stored in its tag, and skips inflating and
			// the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_search_list, null);
				holder.tvFundId = (TextView) convertView
						.findViewById(R.id.tv_search_fundid);
				holder.tvFundNm = (TextView) convertView
						.findViewById(R.id.tv_search_fundnm);
				holder.ivStar = (ImageView) convertView
						.findViewById(R.id.iv_search_star);
				holder.tv_search_subscribe = (Button) convertView
						.findViewById(R.id.btn_search_subscribe);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvFundId.setText(list.get(position).getFund_code().trim());
			holder.tvFundNm.setText(list.get(position).getFund_alias().trim());
			
			if( list.get(position).getAttention() == 1) {
				holder.ivStar.setImageResource(R.drawable.xing_red);
			} else {
				holder.ivStar.setImageResource(R.drawable.xing_gray);
			}
					
			// The listener is set again on every bind, so a recycled view always acts on the row
			// it currently shows.
			final int pos = position;			
			holder.ivStar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCallBack != null) {
						// Passes true when the fund is followed, which makes the callback unfollow
						// it. The id argument is always the star's view id.
						if ( list.get(pos).getAttention() == 1) {
							mCallBack.onClick(v, pos, R.id.iv_search_star, true);
						} else {
							mCallBack.onClick(v, pos, R.id.iv_search_star, false);
						}
					}
				}
			});
			
			// 销售状态为"95"的基金显示申购按钮
			if ("95".equals(list.get(position).getSall_state())) {
				holder.tv_search_subscribe.setVisibility(View.VISIBLE);
				holder.tv_search_subscribe
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent;
								// Both branches pass the same name, code and net value, the net
								// value turned into a string. The login screen also gets
								// intent_flag 12.
								if (HelperUtils.getInstance().isIs_login_ok()) {// 已经登录
									intent = new Intent(mContext,
											SubscribeActivity.class);
									intent.putExtra("fund_name", list.get(pos)
											.getFund_alias());
									intent.putExtra("fund_code", list.get(pos)
											.getFund_code());
									intent.putExtra("fund_netval",
											"" + list.get(pos).getNet_worth());
								} else { // 未登录
									intent = new Intent(mContext,
											LoginActivity.class);
									intent.putExtra("fund_name", list.get(pos)
											.getFund_alias());
									intent.putExtra("fund_code", list.get(pos)
											.getFund_code());
									intent.putExtra("fund_netval",
											"" + list.get(pos).getNet_worth());
									intent.putExtra("intent_flag", 12);
								}
								mContext.startActivity(intent);

							}
						});
			} else {
				holder.tv_search_subscribe.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView tvFundId;
			public TextView tvFundNm;
			public ImageView ivStar;
			public Button tv_search_subscribe;
		}
	}
	@Override  
	public  void onBackPressed()  
	{  	
		Intent backIntent = new Intent();
		// Sets the same result code 20 as onTitleBack before the default back handling.
		setResult(20, backIntent);
		super.onBackPressed();
		finish();
	}
	
}
