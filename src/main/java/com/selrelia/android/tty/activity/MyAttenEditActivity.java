/*
 * Shows the followed funds for editing: a header row, then one row per followed fund, each with a
 * delete icon. Deleting a row clears that fund's followed state in fund_key_list_table and removes
 * it from the list. The remaining codes are written back through insertAllAttention when the user
 * taps done or goes back. The static list field is the single store for the activity, its adapter
 * and getAttentionList. When it is not empty, index 0 is a placeholder header, so fund rows start
 * at 1. Dropping a dragged row only calls sendPostbe with ATTENTION_05.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundAllInfo;
import com.selrelia.android.tty.myinterface.ListItemClickHelp;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.view.DragListView;
import com.selrelia.android.tty.view.DragListView.DropListener;

import java.util.ArrayList;
import java.util.List;

public class MyAttenEditActivity extends BaseActivity implements
		OnClickListener, DropListener, ListItemClickHelp {
 private DragListView dListView;

    private ListItemClickHelp mCallBack;
	private DbDao dbDao;
	private Context mContext;

	private TextView tvEdit;
	private TextView tvOver;

	private  DragListAdapter   adapter = null;
	/**
	 * Static, so every instance of this activity shares it. inint replaces it with a new list on
	 * each onCreate.
	 */
	private static ArrayList<FundAllInfo> list = null;
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
   		MyApplication.getInstance().addActivity(this); 
   		 
        setContentView(R.layout.activity_matten_edit); 
	
		tvEdit = (TextView) findViewById(R.id.tv_myatten_edit); 
		tvOver = (TextView) findViewById(R.id.tv_myatten_over);

		dListView = (DragListView) findViewById(R.id.dlistView);  

		inint();

    	
    }

    
    /**
	 * 其他初始化操作
	 */
	private void inint() {
		mContext = this; 
		dbDao = new DbDao(this, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
		
		list = new ArrayList<FundAllInfo>();
		// getFundListInfo fills and returns the same list object, so the adapter's backing data
		// and the field are one list.
		adapter = new DragListAdapter(mContext, getFundListInfo());
		dListView.setAdapter(adapter);
		
		tvEdit.setOnClickListener(this);
		tvOver.setOnClickListener(this); // 完成按钮绑定监听事件
		
		mCallBack = this;//绑定删除 监听事件
		dListView.setDropListener(this);  //设置拖动事件
	}

	/**
	 * 获取数据库数据 attention_fund_list_table
	 * 
	 * @return
	 */
	private ArrayList<FundAllInfo> getFundListInfo() {
		if (!isListEmpty(list)) {
			list.removeAll(list);
			list.clear();
		}
		// With no followed funds the list is returned empty (no header row): the Edit button stays
		// visible when the recommendations request after the last unfollow fails.
		if (dbDao.getCount("attention_fund_list_table") == 0)
			return list;
		else {
			// An empty FundAllInfo at index 0 is drawn with the header layout. The followed funds
			// from the DAO are inserted after it.
			FundAllInfo fundAllInfo = new FundAllInfo();
			list.add(fundAllInfo);
			list.addAll(1,dbDao.queryAttentionFundInfoList());
			
			return list;
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_myatten_over:
			// After the event, saves the codes still in the list, clears it, sets result code 20
			// and closes the screen.
			sendPostbe(PostBeConstant.ATTENTION_07);
			if(list != null) {
			   dbDao.insertAllAttention(getAttentionList());
			   list.clear();
			}
			
			Intent backIntent = new Intent();
			setResult(20,backIntent);
			finish();
			break; 

		}
	}
	
	@Override 
	public void  drop(int from, int to) { 
		sendPostbe(PostBeConstant.ATTENTION_05);
		
	} 

	
	/**
	 * 获取列表中关注基金的代码
	 * @return
	 */
	private ArrayList<String> getAttentionList() {
		ArrayList<String> attentionList = new ArrayList<String>();
		// Starts at 1 to skip the header. For example, a header plus three funds gives three
		// codes, in list order.
		for (int i = 1; i < adapter.getList().size(); i++) {
			attentionList.add(adapter.getList().get(i).getFund_code());
		}
		return attentionList;
	}
	
	
	/**
	 * 取消关注状态
	 * @param fund_code
	 */
	private void cancleAttState(String fund_code) {

			if (dbDao != null) {
				dbDao.updateAttentionState(
						"fund_key_list_table", fund_code, 0);
			}
	}
	
	
	/**
	 * 回退到上一页面，同时保存关注列表
	 */
	@Override
	public void onBackPressed() {
		if (list != null) {
			// Going back saves the list the same way the done button does, so deletions are kept
			// either way.
			dbDao.insertAllAttention(getAttentionList());
			list.clear();
		}

		Intent backIntent = new Intent();
		setResult(20, backIntent);
		super.onBackPressed();
		finish();
	}
	
 
	@Override
	public void onClick(View item, int position, long id, boolean isClick) {
		// Only fund rows have a delete icon, so position here is at least 1. The fund is
		// unfollowed in the database, reported, and then removed. notifyDataSetChanged rebinds the
		// rows, so the indexes captured by the listeners shift to match.
		if (!isListEmpty(list)) { 
			String fundCode = adapter.getList().get(position).getFund_code().trim();
			cancleAttState(fundCode);							
			sendPostbe(PostBeConstant.ATTENTION_06,new String[][] { { "fund_code", fundCode } });
			adapter.getList().remove(position);
			adapter.notifyDataSetChanged(); 
		}		
	}

	@SuppressWarnings("rawtypes")
	private boolean isListEmpty(List list) {
		if (list == null || list.size() == 0)
			return true;
		else
			return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dbDao != null) {
			dbDao.close();
		}

	}
	

	
	public class DragListAdapter extends ArrayAdapter<FundAllInfo> {  
		        
		    public DragListAdapter(Context context, List<FundAllInfo> objects) { 
		        super(context, 0, objects); 
		    }
		    
		    public List<FundAllInfo> getList(){
		    	// Returns the outer static list rather than the adapter's own copy; both refer to
		    	// the same object passed in the constructor.
		    	return list;
		    }
		    
		    @Override
		    public boolean isEnabled(int position) {  
		        return super.isEnabled(position); 
		    } 
		    
		    @Override
		    public int getViewTypeCount() { 
		        // Two row types: the header at position 0 and fund rows everywhere else. Because
		        // the type is reported, a recycled convertView is always of the same type as the
		        // row being drawn.
		        return 2; 
		    } 
		    
			@Override
			public int getItemViewType(int position) {
				if (position ==0) { 
		            return 0; 
		        } else { 
		            return 1; 
		        } 
			} 
			
			    
			@SuppressLint("NewApi") 
			@Override 
		    public View getView(int position, View convertView, ViewGroup parent) {
		 
		    	ViewHolder1 holder1 = null;
		    	ViewHolder2 holder2 = null;
		    	View view = null;
		    	int type = getItemViewType(position);		        
				if (convertView==null) {				 
					switch(type) {
					case 0:
						holder1=new ViewHolder1();
						view=LayoutInflater.from(getContext()).inflate(R.layout.item_myatten_edit1, null);	
						holder1.line = view.findViewById(R.id.view_item_line1);
						view.setTag(holder1);
						break;
					case 1:
						holder2 = new ViewHolder2();
						view = LayoutInflater.from(getContext()).inflate(R.layout.item_myatten_edit, null);
						holder2.tv_fundName = (TextView) view.findViewById(R.id.tv_item_fundName);
						holder2.tv_fundCode = (TextView) view.findViewById(R.id.tv_item_fundCode);
						holder2.iv_delete = (ImageView) view.findViewById(R.id.iv_item_delete);
						holder2.line = view.findViewById(R.id.view_item_line);
						view.setTag(holder2);
						break;
					}
		        }else {				
					view = convertView;
					switch (type) {
					case 0:
						holder1 = (ViewHolder1) view.getTag();
						break;
					case 1:
						holder2 = (ViewHolder2) view.getTag();
						break;
					}
				}
				
				switch(type) {
				case 1: 
					// Reads the row from the outer list, which is the same data the adapter
					// counts.
					FundAllInfo fInfo = list.get(position); 
					final String fund_alias = fInfo.getFund_alias().trim();
					final String fund_code = fInfo.getFund_code();
					holder2.tv_fundName.setText(fund_alias);
					holder2.tv_fundCode.setText(fund_code);
					final int index = position;
					holder2.iv_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mCallBack != null) {
								mCallBack.onClick(v, index, R.id.iv_item_delete, false); 
							}
						}
					});
					break;
				case 0:
					break;
				}
		        return view;
			}

			private class ViewHolder1{
				public View line;
			}
			private class ViewHolder2{
				public TextView tv_fundName;
				public TextView tv_fundCode;
				public ImageView iv_delete;
				public View line;
			} 
		}	    
}
