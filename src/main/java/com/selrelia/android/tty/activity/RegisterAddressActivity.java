/*
 * Lets the user pick a province and city for a bank address and hands the choice back to the
 * calling screen. On create it reads province and city lists from GBK-encoded CSV assets, groups
 * cities under provinces by matching province name, and feeds both to an expandable list adapter.
 * At most one group stays open at a time. Clicking a group for one of seven named regions returns
 * that group's first city, while in other provinces tapping a city returns it. The result goes
 * back through setResult with code 13, and the screen then finishes.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.selrelia.android.tty.adapter.RegisterAddressAdapter;
import com.selrelia.android.tty.utils.PostBeConstant;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 银行地址
 */
public class RegisterAddressActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener {
	
	private ExpandableListView elist; 
	/**
	 * One map per province.csv row, with province_id and province_name; its order sets the group
	 * order.
	 */
	private List<HashMap<String, Object>> province_list=new ArrayList<HashMap<String,Object>>();
	/**
	 * One map per city.csv row, with city and parent-province fields.
	 */
	private List<HashMap<String, Object>> city_list=new ArrayList<HashMap<String,Object>>();
	/**
	 * Parallel to province_list: entry i is a single-key map from province i's name to its cities.
	 */
	private List<HashMap<String,List<HashMap<String, Object>>>> detail_list= new ArrayList<HashMap<String,List<HashMap<String, Object>>>>();
    private RegisterAddressAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOpenActPostBe(PostBeConstant.BIND_ADDRESS_00);
		setContentView(R.layout.register_bank_address);
		
		elist=(ExpandableListView)findViewById(R.id.register_bankaddress_addresslist);
		
		//读取CSV文件
        province_list = readProCSV("province.csv");
        city_list=readCityCSV("city.csv");
        // Must run after both reads, because it matches cities against the province list.
        detail_list=listOrder(province_list, city_list);

        mAdapter = new RegisterAddressAdapter(RegisterAddressActivity.this,elist,province_list,detail_list);
		elist.setAdapter(mAdapter);
	    elist.setOnGroupExpandListener(this);
	    elist.setOnChildClickListener(this);
	    elist.setOnGroupClickListener(this);
	    mAdapter.notifyDataSetChanged();
		
	}
	
	//读取省级行
	public List<HashMap<String, Object>> readProCSV(String name) {
        BufferedReader bReader;
        String line = null;
        StringTokenizer st;
        List<HashMap<String, Object>> list = null;
        try {
            list = new ArrayList<HashMap<String, Object>>();
            // Assets are decoded as GBK, so the CSV files must use that encoding for names to
            // compare correctly.
            bReader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(name), "GBK"));
            while((line = bReader.readLine()) != null) {
                // StringTokenizer drops empty fields, so an empty column shifts later values left.
                st = new StringTokenizer(line, ",");
                HashMap<String, Object> map = new HashMap<String, Object>();
                int i = 0;
                while(st.hasMoreTokens()) {
                    String str = st.nextToken();
                    // The first token is the id, and every later token overwrites province_name,
                    // so a line "A1,North,Extra" gives the name "Extra".
                    if (i==0) {
                        map.put("province_id", str);
                    } else {
                        map.put("province_name", str);
                    }
                    i++;
                }
                // A blank line still adds an empty map.
                list.add(map);
            }
            bReader.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
	
	//读取地级行
	public List<HashMap<String, Object>> readCityCSV(String name) {
		BufferedReader bReader;
		String line = null;
		StringTokenizer st;
		List<HashMap<String, Object>> list = null;
		try {
			list = new ArrayList<HashMap<String, Object>>();
			bReader = new BufferedReader(new InputStreamReader(getResources()
					.getAssets().open(name), "GBK"));
			while ((line = bReader.readLine()) != null) {
				st = new StringTokenizer(line, ",");
				HashMap<String, Object> map = new HashMap<String, Object>();
				int i = 0;
				while (st.hasMoreTokens()) {
					String str = st.nextToken();
					if (i == 0) {
						map.put("city_id", str);
					} else if(i==1){
						map.put("city_name", str);
					}else if(i==2){
						// Tokens beyond the fourth are ignored.
						map.put("province_id", str);
					}else if(i==3){
						map.put("province_name", str);
					}
					i++;
				}
				list.add(map);
			}
			bReader.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	//分层数据
	public List<HashMap<String,List<HashMap<String, Object>>>> listOrder(List<HashMap<String, Object>> listpro,List<HashMap<String, Object>> listcity){
		List<HashMap<String, List<HashMap<String, Object>>>> list_d=new ArrayList<HashMap<String,List<HashMap<String,Object>>>>();
		int prosize=listpro.size();
		int citysize=listcity.size();
		for(int i=0;i< prosize;i++){
		   List<HashMap<String, Object>> list_d_e=new ArrayList<HashMap<String,Object>>();
		   HashMap<String, List<HashMap<String, Object>>> map=new HashMap<String, List<HashMap<String,Object>>>();
		   // Every province row, and every city row in the inner loop, needs a province_name,
		   // because toString is called on it.
		   String pro=listpro.get(i).get("province_name").toString();
		   for(int j=0;j<citysize;j++){
			   // Cities are matched by province name, not id, so a city whose province name is
			   // spelled differently is left out, and a province with no match gets an empty list.
			   if(listcity.get(j).get("province_name").toString().equals(pro)){
				   list_d_e.add(listcity.get(j));
			   }
		   }
		   // Each province gets its own single-key map, so two rows with the same name still stay
		   // separate entries in the outer list.
		   map.put(pro, list_d_e);
		   
		   list_d.add(map);
		}
	    return list_d;
	}
	
	 /*** 当某行被打开的时候,要关闭其他的**/
    @Override
    public void onGroupExpand(int groupPosition) {
    	// These seven names collapse as soon as they open, because onGroupClick has already
    	// returned their city.
    	String pro=province_list.get(groupPosition).get("province_name").toString();
    	if(pro.equals("北京")||pro.equals("上海")||pro.equals("重庆")||pro.equals("天津")||pro.equals("香港")||pro.equals("澳门")||pro.equals("台湾")){
    		elist.collapseGroup(groupPosition);
    	}
        // Collapses every other group, so at most one stays open.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                elist.collapseGroup(i);
            }
        }
    }
    
    
    @Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
    	String pro=province_list.get(groupPosition).get("province_name").toString();
    	// 直辖市和特别行政区点击即选中第一个城市
    	if(pro.equals("北京")||pro.equals("上海")||pro.equals("重庆")||pro.equals("天津")||pro.equals("香港")||pro.equals("澳门")||pro.equals("台湾")){
    		// Child 0 is the first matching city in file order; the group needs at least one city
    		// for the lookup in returnAddress.
    		returnAddress(groupPosition, 0);
    		ImageView iv_p=(ImageView) v.findViewById(R.id.register_address_pro_select);
    		System.out.println(iv_p);
    		iv_p.setImageResource(R.drawable.gou_green);
    	}
        // Logs the province id for every group; returning false leaves expansion to the list's
        // default handling.
        sendPostbe(PostBeConstant.BIND_ADDRESS_01,new String[][]{{"bank_prov",province_list.get(groupPosition).get("province_id").toString()}});
    	return false;
	}
    
    @Override
    public boolean onChildClick(ExpandableListView parent,
                                View v, int groupPosition, int childPosition, long id) {
    	// returnAddress calls finish, but the lines after it still run because finish only
    	// schedules the close.
    	returnAddress(groupPosition, childPosition);
    	ImageView iv_c=(ImageView) v.findViewById(R.id.register_address_city_select);
    	iv_c.setVisibility(View.VISIBLE);
        // The city id comes from the same nested list that returnAddress reads.
        sendPostbe(PostBeConstant.BIND_ADDRESS_02,new String[][]{{"bank_area",detail_list.get(groupPosition).get(mAdapter.getChildKey(groupPosition)).get(childPosition).get("city_id").toString()}});
        return false;
    }
        
    private void returnAddress(int groupPosition,int childPosition){
    	Intent dataIntent = new Intent();
        // The adapter's child key for the group selects that province's city list; all four values
        // come from the city row, so province_id is the one in the city file.
        dataIntent.putExtra("province_id", detail_list.get(groupPosition).
        		get(mAdapter.getChildKey(groupPosition)).get(childPosition).get("province_id").toString());
        dataIntent.putExtra("province_name", detail_list.get(groupPosition).
        		get(mAdapter.getChildKey(groupPosition)).get(childPosition).get("province_name").
        		toString());
        dataIntent.putExtra("city_id", detail_list.get(groupPosition).
        		get(mAdapter.getChildKey(groupPosition)).get(childPosition).get("city_id").toString());
        dataIntent.putExtra("city_name", detail_list.get(groupPosition).
        		get(mAdapter.getChildKey(groupPosition)).get(childPosition).get("city_name").toString());
    	// pagtag from the launching intent is echoed back, defaulting to 2 when absent.
    	dataIntent.putExtra("pagtag", getIntent().getIntExtra("pagtag", 2)) ;
        // The caller receives result code 13 with these extras.
        this.setResult(13, dataIntent);
        finish();
    }
    
    
    
}
