/*
 * SQLite open helper for the fund database, holding three tables: fund basic data, dated fund
 * values, and the followed-fund list with a sort number. onCreate builds all three. When the
 * version goes up, onUpgrade ensures the tables exist and have their columns, then deletes all
 * rows so the data starts empty. The constructor takes the file name and version from the caller,
 * such as the values in ConfigUtil.
 */
package com.selrelia.android.tty.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrelia.android.tty.utils.MyApplication;

/**
 * 基金数据库的版本管理工具类
 */
public class DbFundHelper extends SQLiteOpenHelper {

	public DbFundHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	private String CREAT_FUNDLIST_KEY_TABLE="create table if not exists fund_key_list_table(fund_code vachar,fund_alias vachar,fund_name vachar,fund_type vachar,com_code vachar,attention integer,com_alias vachar,net_worth real,sall_state vachar,half_year_rose real)";
	
	private String CREAT_FUNDLIST_VALUE_TABLE="create table if not exists fund_value_list_table(fund_code vachar,date integer,date_rose real,one_of_ten_thousand_income real,week_rose real,month_rose real,quater_rose real,year_rose real,half_year_rose real)";
	private String CREAT_ATTENTION_FUNDLIST_TABLE="create table if not exists attention_fund_list_table(fund_code vachar ,sort_num integer)";
	private String ALTER_VALUE_TABLE="alter table fund_value_list_table add column half_year_rose real;";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREAT_FUNDLIST_KEY_TABLE);
		db.execSQL(CREAT_FUNDLIST_VALUE_TABLE);
		db.execSQL(CREAT_ATTENTION_FUNDLIST_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs both versions through the application singleton before deciding anything.
		MyApplication.getInstance().println("oldVersion:"+oldVersion+";newVersion:"+newVersion);
	// Only an upgrade acts. A downgrade or equal version leaves the schema and data untouched.
	if(newVersion>oldVersion){
			MyApplication.getInstance().println("oldVersion:delete");
			//确保数据表存在，再清空各数据表的数据
			// Creating before the deletes covers tables that did not exist in the older schema;
			// a value table that already exists without half_year_rose gets the column.
			db.execSQL(CREAT_FUNDLIST_KEY_TABLE);
			db.execSQL(CREAT_FUNDLIST_VALUE_TABLE);
			db.execSQL(CREAT_ATTENTION_FUNDLIST_TABLE);
			// limit 0 returns no rows but still exposes the column names, which is all the check
			// below needs.
			Cursor c = db.rawQuery("select * from fund_value_list_table limit 0", null);
			if (c.getColumnIndex("half_year_rose") < 0) {
				db.execSQL(ALTER_VALUE_TABLE);
			}
			c.close();
			// Every row in all three tables is removed, including the followed-fund list, so
			// stored data does not survive a version upgrade.
			db.delete(ConfigUtil.FUNDLIST_KEY_TABLE, null,null);
			db.delete(ConfigUtil.FUNDLIST_VALUE_TABLE, null, null);
			db.delete(ConfigUtil.ATTENTION_FUNDLIST_TABLE, null,null);
		}
	}

}
