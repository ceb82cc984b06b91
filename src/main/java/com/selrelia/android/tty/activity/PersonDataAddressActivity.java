/*
 * Builds a two-level province and city picker from two GBK-encoded CSV assets and sends the chosen
 * pair back to PersonDataActivity. onCreate reads province rows and city rows into lists of string
 * maps. listOrder groups the cities under each province, and the adapter gets the province list as
 * groups and the grouped list as children. Tapping a city, or a group whose name is in a fixed set
 * of seven, goes through returnAddress, which reads the ids and names from the city map and
 * finishes this screen. province_list and detail_list must stay index-aligned, because every
 * handler indexes both by groupPosition.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import com.selrelia.android.tty.adapter.PersonDataAdapter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class PersonDataAddressActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private ExpandableListView elist;
	private PersonDataAdapter mAdapter;
	private List<HashMap<String, Object>> province_list = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> city_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Same length and order as province_list: entry i has exactly one key, that province's name,
	 * mapped to its cities in city.csv order.
	 */
	private List<HashMap<String, List<HashMap<String, Object>>>> detail_list = new ArrayList<HashMap<String, List<HashMap<String, Object>>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_persondata_address);

		elist = (ExpandableListView) findViewById(R.id.persondata_address_addresslist);

		province_list = readProCSV("province.csv");
		city_list = readCityCSV("city.csv");

		detail_list = listOrder(province_list, city_list);
		mAdapter = new PersonDataAdapter(this, elist, province_list, detail_list);
		elist.setAdapter(mAdapter);
		elist.setOnGroupExpandListener(this);
		elist.setOnChildClickListener(this);
		elist.setOnGroupClickListener(this);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the asset line by line. Token 0 becomes province_id and each later token overwrites
	 * province_name, so "11,A,B" ends with name "B". StringTokenizer skips empty fields, so
	 * "11,,A" still gives name "A", and a blank line adds a map with neither key. On an I/O
	 * failure the stack trace is printed and the rows read so far are returned, so a missing asset
	 * gives an empty list rather than null.
	 */
	public List<HashMap<String, Object>> readProCSV(String filename) {
		List<HashMap<String, Object>> listpro = null;

		try {
			listpro = new ArrayList<HashMap<String, Object>>();
			BufferedReader br = new BufferedReader(new InputStreamReader(getResources().getAssets().open(filename),
					"GBK"));
			String str = null;
			while ((str = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(str, ",");
				int i = 0;
				HashMap<String, Object> map_pro = new HashMap<String, Object>();
				while (st.hasMoreTokens()) {
					String temp_mid = st.nextToken();
					if (i == 0) {
						map_pro.put("province_id", temp_mid);
					} else {
						map_pro.put("province_name", temp_mid);
					}
					i++;
				}
				listpro.add(map_pro);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return listpro;

	}

	/**
	 * Same parsing as readProCSV, with four positional columns: city_id, city_name, province_id,
	 * province_name; tokens past the fourth are ignored. Because empty fields are skipped,
	 * "101,,1,X" shifts the values left and leaves province_name unset.
	 */
	public List<HashMap<String, Object>> readCityCSV(String filename) {
		List<HashMap<String, Object>> listpro = null;
		try {
			listpro = new ArrayList<HashMap<String, Object>>();
			BufferedReader br = new BufferedReader(new InputStreamReader(getResources().getAssets().open(filename),
					"GBK"));
			String str = null;
			while ((str = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(str, ",");
				int i = 0;
				HashMap<String, Object> map_pro = new HashMap<String, Object>();
				while (st.hasMoreTokens()) {
					String temp_mid = st.nextToken();
					if (i == 0) {
						map_pro.put("city_id", temp_mid);
					} else if (i == 1) {
						map_pro.put("city_name", temp_mid);
					} else if (i == 2) {
						map_pro.put("province_id", temp_mid);
					} else if (i == 3) {
						map_pro.put("province_name", temp_mid);
					}
					i++;
				}
				listpro.add(map_pro);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return listpro;

	}

	/**
	 * Nested scan of provinces × cities that attaches a city by province_name equality, not by
	 * province_id. Every row in both lists needs province_name, or toString throws. Two provinces
	 * with the same name each get all matching cities, and a province with no match gets an empty
	 * list.
	 */
	public List<HashMap<String, List<HashMap<String, Object>>>> listOrder(List<HashMap<String, Object>> listpro,
			List<HashMap<String, Object>> listcity) {
		List<HashMap<String, List<HashMap<String, Object>>>> list_d = new ArrayList<HashMap<String, List<HashMap<String, Object>>>>();
		int prosize = listpro.size();
		int citysize = listcity.size();
		for (int i = 0; i < prosize; i++) {
			List<HashMap<String, Object>> list_d_e = new ArrayList<HashMap<String, Object>>();
			HashMap<String, List<HashMap<String, Object>>> map = new HashMap<String, List<HashMap<String, Object>>>();
			String str = listpro.get(i).get("province_name").toString();
			for (int j = 0; j < citysize; j++) {
				if (listcity.get(j).get("province_name").toString().equals(str)) {
					list_d_e.add(listcity.get(j));
				}
			}
			map.put(str, list_d_e);
			list_d.add(map);
		}
		return list_d;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		String provincename = province_list.get(groupPosition).get("province_name").toString();
		if (provincename.equals("北京") || provincename.equals("上海") || provincename.equals("重庆")
				|| provincename.equals("天津") || provincename.equals("香港") || provincename.equals("澳门")
				|| provincename.equals("台湾")) {
			elist.collapseGroup(groupPosition);
		}
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				elist.collapseGroup(i);
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// For the seven listed names the first city under the group is returned directly. This
		// needs at least one city.csv row with that province name, otherwise get(0) throws.
		// Returning false keeps the list's default click handling.
		String provincename = province_list.get(groupPosition).get("province_name").toString();
		if (provincename.equals("北京") || provincename.equals("上海") || provincename.equals("重庆")
				|| provincename.equals("天津") || provincename.equals("香港") || provincename.equals("澳门")
				|| provincename.equals("台湾")) {
			returnAddress(groupPosition, 0);
		}
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		returnAddress(groupPosition, childPosition);
		return false;
	}

	private void returnAddress(int groupPosition, int childPosition) {
		String provinceid = detail_list.get(groupPosition).get(mAdapter.getChildKey(groupPosition)).get(childPosition)
				.get("province_id").toString();
		String provincename = detail_list.get(groupPosition).get(mAdapter.getChildKey(groupPosition)).get(childPosition)
				.get("province_name").toString();

		String cityid = detail_list.get(groupPosition).get(mAdapter.getChildKey(groupPosition)).get(childPosition)
				.get("city_id").toString();
		String cityname = detail_list.get(groupPosition).get(mAdapter.getChildKey(groupPosition)).get(childPosition)
				.get("city_name").toString();
		Intent intent = new Intent(PersonDataAddressActivity.this, PersonDataActivity.class);
		// With CLEAR_TOP plus SINGLE_TOP, an existing PersonDataActivity below this one receives
		// these extras through onNewIntent instead of being recreated, and finish() then removes
		// the picker.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("flag", "persondataAddress");
		intent.putExtra("privinceId", provinceid);
		intent.putExtra("provinceName", provincename);
		intent.putExtra("cityId", cityid);
		intent.putExtra("cityName", cityname);
		startActivity(intent);
		finish();
	}

}
