/*
 * Stores and reads fund data in a local SQLite database through one writable handle opened in the
 * constructor and shared by every method. Three tables are used: a key table holding each fund's
 * names, type, company, sale state, attention flag and net worth; a value table holding dated rose
 * and income figures per fund_code; and an attention table ordering watched funds by sort_num.
 * Bulk imports take parsed rows, each a list of string columns, and write them inside one
 * transaction per call. Queries join the key and value tables on fund_code and copy each cursor
 * row into FundAllInfo or FundKeyInfo objects. The attention methods shift other rows' sort_num
 * before adding, removing or moving a fund, so numbers that start as 1..n stay 1..n.
 */
package com.selrelia.android.tty.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selrelia.android.tty.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DbDao {

    /**
     * Stays null if the constructor failed to open the database. Methods that test it return an
     * empty list or do nothing. The rest either catch the exception and fall back to 0 or false,
     * or let it propagate.
     */
    private SQLiteDatabase db;

    private DbFundHelper _dbFundHelper;


    /**
     * The file name and version are passed straight to DbFundHelper, which opens the database.
     */
    public DbDao(Context context, String dataBaseFileName, int dataBaseVersion) {

        // Any exception from building the helper or opening the database is only logged. The
        // object is still built, with db left null.
        try {

            _dbFundHelper = new DbFundHelper(context, dataBaseFileName,
                    dataBaseVersion);
            db = _dbFundHelper.getWritableDatabase();
        } catch (Exception ev) {
            MyApplication.getInstance().println("DbDao >>>>>>>>>:" + ev);
        }

    }

    /**
     * Called for each row inside intsertAllValues' transaction. The float is bound as its String
     * form, so 1.2345f is sent as "1.2345". A code with no key row matches nothing and raises no
     * error. Any SQL error is swallowed.
     */
    private void updateKeyTableNetWorth(float netWorth, String fund_code) {
        String sql = "update fund_key_list_table set net_worth=? where fund_code=?";
        try {
            db.execSQL(sql, new Object[]{String.valueOf(netWorth), String.valueOf(fund_code)});
        } catch (Exception e) {
        }
    }
    private void updateKeyTableNetWorthAndSallState(float netWorth, String sallState, String fund_code) {
        String sql = "update fund_key_list_table set net_worth=?,sall_state=? where fund_code=?";
        try {
            db.execSQL(sql, new Object[]{String.valueOf(netWorth), String.valueOf(sallState), String.valueOf(fund_code)});
        } catch (Exception e) {
        }
    }

    /**
     * 把AllValues表的value插入到数据库中
     *
     * @param table
     * @param mylist
     */
    public void intsertAllValues(String table, List<ArrayList<String>> mylist) {
        // The value table is always emptied here, whatever table is passed in, inside the
        // transaction. A failed import therefore keeps fund_value_list_table as it was.
        db.beginTransaction();
        // The method returns normally whether the import committed or rolled back. The caller
        // cannot tell the two apart except from the log.
        try {
            deleteAllInfoFromTable("fund_value_list_table");
            // Each row is read by fixed column index: 0 code, 1 date as an int, 2 net worth, 3 to
            // 8 the rose and income figures, 10 half-year rose. Column 9 is not read. A row
            // shorter than 11 columns, or a non-numeric field, throws. The catch then rolls back
            // every row of this import, and the emptying.
            for (ArrayList<String> info : mylist) {
                FundValueInfo fundValueInfo = new FundValueInfo();
                fundValueInfo.setFund_code(info.get(0));
                fundValueInfo.setDate(TextUtils.isEmpty(info.get(1))?0:Integer.valueOf(info.get(1))); // 生成int
                fundValueInfo.setDate_rose(TextUtils.isEmpty(info.get(3))?0:Float.valueOf(info.get(3)));
                fundValueInfo.setOne_of_ten_thousand_income(TextUtils.isEmpty(info.get(4))?0:Float.valueOf(info.get(4)));
                fundValueInfo.setWeek_rose(TextUtils.isEmpty(info.get(5))?0:Float.valueOf(info.get(5)));
                fundValueInfo.setMonth_rose(TextUtils.isEmpty(info.get(6))?0:Float.valueOf(info.get(6)));
                fundValueInfo.setQuater_rose(TextUtils.isEmpty(info.get(7))?0:Float.valueOf(info.get(7)));
                fundValueInfo.setYear_rose(TextUtils.isEmpty(info.get(8))?0:Float.valueOf(info.get(8)));
                fundValueInfo.setHalf_year_rose(TextUtils.isEmpty(info.get(10))?0:Float.valueOf(info.get(10)));
                // Rows go into the table the caller names, while the emptying above always targets
                // fund_value_list_table.
                insertValue(table, fundValueInfo);

                // Net worth, column 2, goes to the key table rather than the value row. An empty
                // column writes 0.
                updateKeyTableNetWorth(TextUtils.isEmpty(info.get(2))?0:Float.valueOf(info.get(2)), info.get(0));
            }
            // Reached only when every row parsed and inserted. Otherwise endTransaction in the
            // finally block discards the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception ev) {
            MyApplication.getInstance().println("intsertAll exception>>>>>>>>>>>>>>>>>>>>>:" + ev.toString());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 把AllKeys表插入到数据库中
     * 60	易方达330101	交银施罗德优选回报	QDII	QDII	交银施罗德	(其他)
     *
     * @param table
     * @param mylist
     */
    public void intsertAllKeys(String table, List<ArrayList<String>> mylist) {
        // The whole key import is one transaction. A row that throws rolls back every row written
        // before it in this call.
        db.beginTransaction();
        MyApplication.getInstance().println("csv.size=====" + mylist.size());
        try {
            for (ArrayList<String> info : mylist) {
                FundKeyInfo _FundKeyInfo = new FundKeyInfo();
                // A short row leaves the missing fields null, so a row of two columns keeps only
                // code and alias. A missing type column becomes "其他" instead of null.
                _FundKeyInfo.setFund_code(info.size() > 0 ? info.get(0) : null);
                _FundKeyInfo.setFund_alias(info.size() > 1 ? info.get(1) : null);
                _FundKeyInfo.setFund_name(info.size() > 2 ? info.get(2) : null);
                _FundKeyInfo.setFund_type(info.size() > 3 ? fundTypeFilter(info.get(3)): "其他");//基金可能存在空的，就把它定为"其他"类型
                _FundKeyInfo.setCom_code(info.size() > 4 ? info.get(4) : null);
                _FundKeyInfo.setCom_alias(info.size() > 5 ? info.get(5) : null);

                String fund_state;
                if (info.size() > 6) {
                    fund_state = info.get(6);
                } else {
                    fund_state = null;
                }
                MyApplication.getInstance().println("fund_state===" + fund_state);
                // 状态为0或1的基金标记为可售("95")
                String convert_fund_state = "0";
                // Only the exact strings "0" or "1" become "95". Anything else, including null,
                // "2" or " 0" with a space, is stored as "0", and the queries that filter on '95'
                // then hide that fund.
                if ("0".equals(fund_state) || "1".equals(fund_state)) {
                    convert_fund_state = "95";
                }
                _FundKeyInfo.setSall_state(convert_fund_state);
                MyApplication.getInstance().println("fundKeyInfo===" + _FundKeyInfo.toString());


                // Existing codes are updated, not duplicated. The update also resets attention to
                // 0 and keeps the old com_code when the new one is empty.
                updateOrInsertKeyTable(table, _FundKeyInfo);
            }
            db.setTransactionSuccessful();
        } catch (Exception ev) {
            // This catch prints to standard output, not through MyApplication. The rollback still
            // happens in finally.
            System.out.println("intsertAll exception>>>>>>>>>>>>>>>>>>>>>:" + ev.toString());
        } finally {
            db.endTransaction();
        }
    }



    /**
     * Normalises a type label. Null or empty gives "其他", and "其它" is mapped to "其他". Any other
     * value has every "型" removed, so "股票型" becomes "股票", while "QDII" is returned unchanged.
     */
    private String fundTypeFilter(String fundType) {
        if (!TextUtils.isEmpty(fundType)) {
            if ("其它".equals(fundType))
            return "其他";
            return fundType.replace("型","");
        }
        return "其他";

    }

    /**
     * 把AllKeys表插入到数据库中
     * 60	易方达330101	交银施罗德优选回报	QDII	QDII	交银施罗德	(其他)
     *
     * @param table
     * @param mylist
     */
    public void intsertAllKeysFromNet(String table, List<ArrayList<String>> mylist) {
        // Unlike intsertAllKeys, rows go through a plain insert with no check for an existing
        // code. The type is taken as is, without fundTypeFilter, and no sale state is set on the
        // object before insertKeyTable reads it.
        db.beginTransaction();
        try {
            for (ArrayList<String> info : mylist) {
                FundKeyInfo _FundKeyInfo = new FundKeyInfo();
                _FundKeyInfo.setFund_code(info.size() > 0 ? info.get(0) : null);
                _FundKeyInfo.setFund_alias(info.size() > 1 ? info.get(1) : null);
                _FundKeyInfo.setFund_name(info.size() > 2 ? info.get(2) : null);
                // Only a missing or null type column becomes "其他类型". An empty string is stored as
                // an empty type.
                _FundKeyInfo.setFund_type(info.size() > 3 && info.get(3) != null ? info.get(3) : "其他类型");
                _FundKeyInfo.setCom_code(info.size() > 4 ? info.get(4) : null);
                _FundKeyInfo.setCom_alias(info.size() > 5 ? info.get(5) : null);
                insertKeyTable(table, _FundKeyInfo);
            }
            db.setTransactionSuccessful();
        } catch (Exception ev) {
            System.out.println("intsertAll exception>>>>>>>>>>>>>>>>>>>>>:" + ev.toString());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 删除表里的某条记录
     *
     * @param tableName
     * @param deleteKey
     * @param deleteValue
     */
    public void deleteOneLineFromTableWhere(String tableName, String deleteKey, String deleteValue) {

        // Table and column names are spliced into the SQL text, and only the value is bound. Every
        // row whose column equals the value is deleted, not just one, and errors are swallowed.
        String sql = "DELETE FROM " + tableName + " WHERE " + deleteKey + "=?";
        try {
            db.execSQL(sql, new Object[]{String.valueOf(deleteValue)});
        } catch (Exception ex) {

        }
    }

    /**
     * 生成Attention的一条数据
     *
     * @param fund_code
     * @param sort_num
     * @return
     */
    private long insertOneAttention(String fund_code, int sort_num) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails. No caller here checks
        // the result.
        ContentValues values = new ContentValues();
        values.put("fund_code", fund_code);
        values.put("sort_num", sort_num);
        return db.insert("attention_fund_list_table", null, values);


    }

    /**
     * 更新Attention的一条数据
     *
     * @param tableName
     * @param fund_code
     * @param attention
     */
    public void updateAttentionState(String tableName, String fund_code, int attention) {
        // The attention flag is written into the SQL as quoted text, e.g. set attention='1'. This
        // statement runs last, after the attention table has been changed.
        String sql = "update " + tableName + " set attention='" + attention
                + "' where fund_code=?";

        // Counted before any change. With 3 watched funds, a new one gets sort_num 4, which puts
        // it first in queryAttentionFundInfoList's descending order.
        int sort_num = getCount("attention_fund_list_table");
        if (attention==1){
        	
        	insertOneAttention(fund_code, (sort_num+1));
        }else{
        	
        	//从新排列attention中的sort_num
        	String sort = "update " + "attention_fund_list_table" + " set sort_num=sort_num-1 where sort_num >(select sort_num from "+
        			"attention_fund_list_table where fund_code=?)";
            // The shift must run before the delete, because its subquery reads the removed fund's
            // own sort_num. With 1..4 and the fund at 2 removed, rows 3 and 4 become 2 and 3. If
            // the code has no attention row, the subquery yields NULL and no row is shifted.
            db.beginTransaction();
            try {
                db.execSQL(sort, new Object[]{String.valueOf(fund_code)});
                db.setTransactionSuccessful();
            } catch (Exception ev) {
                System.out.println("intsertAll exception>>>>>>>>>>>>>>>>>>>>>:" + ev.toString());
            } finally {
                db.endTransaction();
            }

        	deleteOneLineFromTableWhere("attention_fund_list_table","fund_code", fund_code);
        }
        // This runs outside any transaction and has no catch, so an SQL error here reaches the
        // caller.
        db.execSQL(sql, new Object[]{String.valueOf(fund_code)});
    }


    /**
     * 将所有的基金添加的数据加入数据库
     *
     * @param list
     */
    public void insertAllAttention(ArrayList<String> list) {
        // The first code in the list gets the highest number. [A, B, C] are stored as 3, 2, 1, so
        // the descending attention query returns them in list order.
        if (db != null) {
        	int sort_num = list.size();
            // The clearing is done by its own statement, before the transaction that holds the
            // inserts.
            deleteAllInfoFromTable("attention_fund_list_table");
            db.beginTransaction();
            try {
                for (String fund_code : list) {
                    insertOneAttention(fund_code, (sort_num));
                    sort_num--;
                }
                db.setTransactionSuccessful();
            } catch (Exception ev) {
                MyApplication.getInstance().println("intsertAll exception>>>>>>>>>>>>>>>>>>>>>:" + ev.toString());
            } finally {
                db.endTransaction();
            }
        }
    }
    /**
     * 更新Attention的移动的数据
     * @param fund_code
     * @param from
     * @param to
     */
    public void updateAttentionMoveSort(String fund_code,int from,int to){
    	
    	// Moving forward from 5 to 2 raises rows 2, 3 and 4 to 3, 4 and 5, then gives the moved
    	// fund 2. The bounds exclude the moved row itself, which still holds 5. When from equals
    	// to, nothing runs.
    	if (from > to){//向前移动
    		// The bounds are spliced as quoted text, e.g. sort_num >='2' and sort_num <'5'. Errors
    		// in this shift are swallowed without logging.
    		String sort = "update attention_fund_list_table set sort_num=sort_num+1 where sort_num >='" + to + "' and sort_num <'" + from+"'";
    		db.beginTransaction();
    		try {
    			db.execSQL(sort);
    			db.setTransactionSuccessful();
    		} catch (Exception ev) {
    		} finally {
    			db.endTransaction();
    		}
    		String updatesql="update attention_fund_list_table set sort_num='" + to
    				+ "' where fund_code=?";
    		// Runs after the shift commits, outside the transaction and uncaught. A failure here
    		// leaves the neighbours shifted while this fund keeps its old number.
    		db.execSQL(updatesql, new Object[]{String.valueOf(fund_code)});
    		//最后更新自己的label
    	}else if(from < to){
    		// Moving back from 2 to 5 lowers rows 3, 4 and 5 to 2, 3 and 4. The fund at 2 is
    		// excluded by sort_num >'2', and the update below then gives it 5.
    		String sort = "update attention_fund_list_table set sort_num=sort_num-1 where sort_num >'" + from + "' and sort_num <='" + to+"'";
    		db.beginTransaction();
    		try {
    			db.execSQL(sort);
    			db.setTransactionSuccessful();
    		} catch (Exception ev) {
    		} finally {
    			db.endTransaction();
    		}
    		String updatesql="update attention_fund_list_table set sort_num='" + to
    				+ "' where fund_code=?";
    		db.execSQL(updatesql, new Object[]{String.valueOf(fund_code)});
    		//最后更新自己的label
    	}
    }

    /**
     * 生成需要的所有数据List
     */
    public List<FundAllInfo> queryAllFund(String orderBy, String sort, String fund_type, String com) {

        // Any exception returns the funds collected so far, possibly none, rather than throwing.
        ArrayList<FundAllInfo> fundAllInfoList = new ArrayList<FundAllInfo>();
        try {
            if (db != null) {
                Cursor c = queryTheCursorOrderBy(orderBy, sort, fund_type, com);
                while (c.moveToNext()) {
                 
                	/*只保留sall_state为95的基金*/
                	if ("95".equals(c.getString(c.getColumnIndex("sall_state")))){
                		FundAllInfo _FundAllInfo = new FundAllInfo();
                        // Both joined tables have a fund_code column. The join condition makes the
                        // two equal, so whichever getColumnIndex finds gives the same code.
                        String codeString = c.getString(c.getColumnIndex("fund_code"));
                        _FundAllInfo.setFund_code(codeString);
                        _FundAllInfo.setAttention(c.getInt(c.getColumnIndex("attention")));
                        _FundAllInfo.setCom_alias(c.getString(c.getColumnIndex("com_alias")));
                        _FundAllInfo.setCom_code(c.getString(c.getColumnIndex("com_code")));
                        _FundAllInfo.setDate(c.getInt(c.getColumnIndex("date")));
                        _FundAllInfo.setDate_rose(c.getFloat(c
                                .getColumnIndex("date_rose")));
                        _FundAllInfo.setFund_alias(c
                                .getString(c.getColumnIndex("fund_alias")));
                        _FundAllInfo.setFund_name(c
                                .getString(c.getColumnIndex("fund_name")));
                        _FundAllInfo.setFund_type(c
                                .getString(c.getColumnIndex("fund_type")));
                        _FundAllInfo.setMonth_rose(c.getFloat(c
                                .getColumnIndex("month_rose")));
                        _FundAllInfo.setNet_worth(c
                                .getFloat(c.getColumnIndex("net_worth")));
                        _FundAllInfo.setOne_of_ten_thousand_income(c.getFloat(c
                                .getColumnIndex("one_of_ten_thousand_income")));
                        _FundAllInfo.setQuater_rose(c.getFloat(c
                                .getColumnIndex("quater_rose")));
                        _FundAllInfo.setWeek_rose(c.getFloat(c
                                .getColumnIndex("week_rose")));
                        _FundAllInfo.setHalf_year_rose(c.getFloat(c
                                .getColumnIndex("half_year_rose")));
                        _FundAllInfo.setYear_rose(c.getFloat(c
                                .getColumnIndex("year_rose")));
                        
                        _FundAllInfo.setSall_state(c.getString(c.getColumnIndex("sall_state")));
                        fundAllInfoList.add(_FundAllInfo);
                	}
                }
                c.close();
            }
        } catch (Exception ev) {
        }
        return fundAllInfoList;
    }

    /**
     * The caller owns the returned cursor and must close it. When fund_type is null, com is
     * ignored and every type except "货币" is returned. When fund_type is given but com is null,
     * only the type filter applies.
     */
    public Cursor queryTheCursorOrderBy(String orderby, String sort, String fund_type, String com) {

        String queryAllStr;
        String[] args = null;
        if (fund_type == null) {
            // orderby and sort are spliced in as raw SQL after "date DESC". The newest date always
            // comes first, and orderby only orders funds that share a date, e.g. "ORDER BY date
            // DESC,week_rose DESC".
            queryAllStr = "select fund_key_list_table.*,fund_value_list_table.*"
                    + " from fund_key_list_table,fund_value_list_table"
                    + " where fund_key_list_table.fund_code=fund_value_list_table.fund_code "
                    // 排除货币基金
                    + " AND fund_key_list_table.fund_type != '货币" 
                    + "' ORDER BY "
                    + " date DESC,"
                    + orderby + " " + sort;
        } else if (com == null) {
            // 按fund_type筛选
            queryAllStr = "select fund_key_list_table.*,fund_value_list_table.*"
                    + " from fund_key_list_table,fund_value_list_table"
                    + " where fund_key_list_table.fund_code=fund_value_list_table.fund_code "
                    + " and fund_key_list_table.fund_type=?"
                    + " ORDER BY "
                    + " date DESC,"
                    + orderby + " " + sort;
            args = new String[]{fund_type};
        } else {
            // 按fund_type和com_alias筛选
            queryAllStr = "select fund_key_list_table.*,fund_value_list_table.*"
                    + " from fund_key_list_table,fund_value_list_table"
                    + " where fund_key_list_table.fund_code=fund_value_list_table.fund_code "
                    + " and fund_key_list_table.fund_type=?"
                    + " and fund_key_list_table.com_alias=?"
                    + " ORDER BY "
                    + " date DESC,"
                    + orderby + " " + sort;
            args = new String[]{fund_type, com};
        }
        return db.rawQuery(queryAllStr, args);
    }


    /**
     * 根据fund_code查找基金信息
     */
    public List<FundKeyInfo> queryKeyByCode(String fund_code) {
        // Only alias, name and type are copied. fund_code and the other fields stay at
        // FundKeyInfo's defaults. String.valueOf(null) binds the text "null".
        List<FundKeyInfo> list = new ArrayList<FundKeyInfo>();

        String sql = "SELECT * FROM fund_key_list_table WHERE fund_code = ?";

        Cursor _Cursor = db.rawQuery(sql, new String[]{String.valueOf(fund_code)});
        while (_Cursor.moveToNext()) {
            FundKeyInfo _FundKeyInfo = new FundKeyInfo();
            _FundKeyInfo.setFund_alias(_Cursor.getString(_Cursor.getColumnIndex("fund_alias")));
            _FundKeyInfo.setFund_name(_Cursor.getString(_Cursor.getColumnIndex("fund_name")));
            _FundKeyInfo.setFund_type(_Cursor.getString(_Cursor.getColumnIndex("fund_type")));
            list.add(_FundKeyInfo);
        }
        _Cursor.close();

        return list;
    }
    

	/**
	 * 用来判断基金类型
	 * 
	 * @param fund_code
	 * @return 0：没找到 1：普通基金 2：货币基金 3：QDII基金
	 */
	public int isCurrencyOrQDII(String fund_code) {


        // Only the first matching key row is used. No row, or a row with an empty type, gives 0.
        List<FundKeyInfo> list = queryKeyByCode(fund_code);
        if (list == null || list.size() == 0) {
            return 0;
        }

        FundKeyInfo _FundKeyInfo = list.get(0);
        String fund_type = _FundKeyInfo.getFund_type();
        if (!TextUtils.isEmpty(fund_type)) {
            MyApplication.getInstance().println("fund_type+++:" + fund_type);
            // Matching is exact. Any other non-empty type, such as "股票", falls through to 1.
            if ("货币".equals(fund_type)) {
                return 2;
            } else if ("QDII".equals(fund_type)) {
                return 3;
            } else return 1;
        }
		return 0;
	}

    /**
     * 查出fund_value表里没有数据的fund_key基金
     */
    public List<FundAllInfo> queryAllKeyFundWithoutValueFund(String sortBy, String fund_type, String com) {

        // Runs one value-table lookup per key row returned by queryKeyFundInfo, so the cost grows
        // with the number of funds on sale.
        ArrayList<FundAllInfo> fundAllInfoList = new ArrayList<FundAllInfo>();
        long time1 = System.currentTimeMillis();
        ArrayList<FundKeyInfo> list = queryKeyFundInfo(fund_type,com);
        for (int i = 0; i < list.size(); i++) {
            String sql = "SELECT fund_code FROM fund_value_list_table WHERE fund_code=?";
            Cursor _Cursor = db.rawQuery(sql, new String[]{String.valueOf(list.get(i).getFund_code())});
            int count = _Cursor.getCount();
            // Only key rows with no value row at all are kept, as placeholder entries built by
            // addFundAllInfoToList.
            if (count == 0) {//如果fund_value表里没有查询到fund_code的数据  添加到找不到的list集
                if (TextUtils.isEmpty(fund_type)) {
                    addFundAllInfoToList(sortBy, fundAllInfoList, list, i);
                } else if (list.get(i).getFund_type().equals(fund_type)) {
                    addFundAllInfoToList(sortBy, fundAllInfoList, list, i);
                }
            }
            _Cursor.close();
        }

        long time2 = System.currentTimeMillis();
        // Logs the elapsed milliseconds of the lookup loop.
        MyApplication.getInstance().println("alexalex>>>>>" + (time2 - time1));
        return fundAllInfoList;
    }
    
    
    /**
     * Builds a placeholder FundAllInfo for a fund with no value row. It copies the key fields,
     * forces attention to 0 and fills every figure with sentinels.
     */
    private void addFundAllInfoToList(String sortBy,
			ArrayList<FundAllInfo> fundAllInfoList,
			ArrayList<FundKeyInfo> list, int i) {
        FundAllInfo info = new FundAllInfo();
        // fund_code》》》从FundKey中提取出
        info.setFund_code(list.get(i).getFund_code());
        info.setAttention(0);
        info.setCom_alias(list.get(i).getCom_alias());
        info.setCom_code(list.get(i).getCom_code());
        // The date is set to an extreme so that sorting by date in the given direction places
        // these funds last. Any sortBy other than "ASC" or "DESC" leaves the date at FundAllInfo's
        // default.
        if (!TextUtils.isEmpty(sortBy)) {
            if ("ASC".equals(sortBy)) {
                info.setDate(Integer.MAX_VALUE);
            } else if ("DESC".equals(sortBy)) {
                info.setDate(Integer.MIN_VALUE);
            }
        }
        // Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not a negative number. In
        // a descending sort these entries come after negative values.
        info.setDate_rose(Float.MIN_VALUE);
        info.setFund_alias(list.get(i).getFund_alias());
        info.setFund_name(list.get(i).getFund_name());
        info.setFund_type(list.get(i).getFund_type());
        info.setMonth_rose(Float.MIN_VALUE);
        info.setNet_worth(Float.MIN_VALUE);
        info.setOne_of_ten_thousand_income(Float.MIN_VALUE);
        info.setQuater_rose(Float.MIN_VALUE);
        info.setWeek_rose(Float.MIN_VALUE);
        info.setHalf_year_rose(Float.MIN_VALUE);
        info.setYear_rose(Float.MIN_VALUE);
        info.setSall_state(list.get(i).getSall_state());

        fundAllInfoList.add(info);
	}
    
    /*
     * 如果fund_value表里没有查询到fund_code的数据  添加默认值插入表中
     */
    private void insertValueTable(List<FundAllInfo> lists) {
    	if (lists == null || lists.size() ==0) {
    		return ;
    	}
    	db.beginTransaction();
        try {
            for (FundAllInfo fundAllInfo : lists) {
            	ContentValues values = new ContentValues();
                values.put("fund_code", fundAllInfo.getFund_code());
                values.put("attention", fundAllInfo.getFund_alias());
                values.put("com_alias", fundAllInfo.getCom_alias());
                values.put("com_code", fundAllInfo.getCom_code());
                values.put("date", fundAllInfo.getDate());
                values.put("date_rose", fundAllInfo.getDate_rose());
                values.put("fund_alias", fundAllInfo.getFund_alias());
                values.put("fund_name", fundAllInfo.getFund_name());
                values.put("fund_type", fundAllInfo.getFund_type());
                values.put("month_rose", fundAllInfo.getFund_name());
                values.put("net_worth", fundAllInfo.getFund_type());
                values.put("one_of_ten_thousand_income", fundAllInfo.getCom_code());
                values.put("quater_rose", 0);
                values.put("week_rose", fundAllInfo.getCom_alias());
                values.put("half_year_rose", fundAllInfo.getSall_state());
                values.put("year_rose", fundAllInfo.getSall_state());
                values.put("sall_state", fundAllInfo.getSall_state());
                db.insert("fund_value_list_table", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ev) {
            MyApplication.getInstance().println("intsertAll exception>>>>>>>>>>>>>>>>>>>>>:" + ev.toString());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 查出可售的fund_key数据，按fund_type或com筛选
     *
     * @return
     */
    public ArrayList<FundKeyInfo> queryKeyFundInfo(String fund_type, String com) {
        // Only key rows whose sale state is '95' are returned, sorted by fund_code as text. On any
        // exception, the rows read so far are returned.
        String sql;

        ArrayList<FundKeyInfo> fundkeyInfoList = new ArrayList<FundKeyInfo>();
        try {
            if (db != null) {
                String[] args = null;
                // 获得fund_type分别未空和不为空的时候做筛选
                if (fund_type == null) {
                	// A null fund_type excludes the "货币" type and ignores com.
                	sql = "SELECT * FROM fund_key_list_table WHERE sall_state='95' AND fund_type != '货币' ORDER BY  fund_code ASC";
                } else if (com == null) {
                    // 如果com为null值只根据fundtype筛选，不根据基金公司的参数筛选
                	 sql = "SELECT * FROM fund_key_list_table WHERE sall_state='95' AND fund_type=? ORDER BY  fund_code ASC";
                	 args = new String[]{fund_type};
                } else {
                    // When com is given, only the company is filtered here, not the type.
                    sql = "SELECT * FROM fund_key_list_table WHERE sall_state='95' AND com_alias = ? ORDER BY  fund_code ASC";
                    args = new String[]{com};
                }

                Cursor _Cursor = db.rawQuery(sql, args);
                while (_Cursor.moveToNext()) {
                    FundKeyInfo _FundKeyInfo = new FundKeyInfo();
                    _FundKeyInfo.setFund_code(_Cursor.getString(_Cursor.getColumnIndex("fund_code")));
                    _FundKeyInfo.setFund_alias(_Cursor
                            .getString(_Cursor.getColumnIndex("fund_alias")));
                    _FundKeyInfo.setFund_name(_Cursor
                            .getString(_Cursor.getColumnIndex("fund_name")));
                    _FundKeyInfo.setFund_type(_Cursor
                            .getString(_Cursor.getColumnIndex("fund_type")));
                    _FundKeyInfo.setCom_code(_Cursor
                            .getString(_Cursor.getColumnIndex("com_code")));
                    _FundKeyInfo.setCom_alias(_Cursor
                            .getString(_Cursor.getColumnIndex("com_alias")));
                    _FundKeyInfo.setSall_state(_Cursor
                            .getString(_Cursor.getColumnIndex("sall_state")));

                    fundkeyInfoList.add(_FundKeyInfo);
                }
                //释放游标
                _Cursor.close();
            }
        } catch (Exception ev) {

        }

        return fundkeyInfoList;
    }
    
    
    /**
     * 查询KEY和VALUE的所有数据，根据fund_key_list_table的fund_code条件
     *
     * @return
     */
    public List<FundAllInfo> queryKeyAndValueById() {
        // Unlike queryAllFund, no sale-state filter is applied, no order is set and there is no
        // catch, so errors reach the caller. Key rows without a value row are left out by the
        // inner join.
        ArrayList<FundAllInfo> allFundInfoList = new ArrayList<FundAllInfo>();
        if (db != null) {
            String getAllValueStr = "select fund_key_list_table.*,fund_value_list_table.*" +
                    " from fund_key_list_table,fund_value_list_table" +
                    " where fund_key_list_table.fund_code=fund_value_list_table.fund_code"
                    ;
            Cursor c = db.rawQuery(getAllValueStr, null);
            while (c.moveToNext()) {
                FundAllInfo fundAllInfo = new FundAllInfo();
	           
                String codeString = c.getString(c.getColumnIndex("fund_code"));
                fundAllInfo.setFund_code(codeString);
                fundAllInfo.setAttention(c.getInt(c.getColumnIndex("attention")));
                fundAllInfo.setCom_alias(c.getString(c.getColumnIndex("com_alias")));
                fundAllInfo.setCom_code(c.getString(c.getColumnIndex("com_code")));
                fundAllInfo.setDate(c.getInt(c.getColumnIndex("date")));
                fundAllInfo.setDate_rose(c.getFloat(c.getColumnIndex("date_rose")));
                fundAllInfo.setFund_alias(c.getString(c.getColumnIndex("fund_alias")));
                fundAllInfo.setFund_name(c.getString(c.getColumnIndex("fund_name")));
                fundAllInfo.setFund_type(c.getString(c.getColumnIndex("fund_type")));
                fundAllInfo.setMonth_rose(c.getFloat(c.getColumnIndex("month_rose")));
                fundAllInfo.setNet_worth(c.getFloat(c.getColumnIndex("net_worth")));
                fundAllInfo.setOne_of_ten_thousand_income(c.getFloat(c.getColumnIndex("one_of_ten_thousand_income")));
                fundAllInfo.setQuater_rose(c.getFloat(c.getColumnIndex("quater_rose")));
                fundAllInfo.setWeek_rose(c.getFloat(c.getColumnIndex("week_rose")));
                fundAllInfo.setHalf_year_rose(c.getFloat(c.getColumnIndex("half_year_rose")));
                fundAllInfo.setYear_rose(c.getFloat(c.getColumnIndex("year_rose")));
                fundAllInfo.setSall_state(c.getString(c.getColumnIndex("sall_state")));
                allFundInfoList.add(fundAllInfo);
            }
            c.close();
        }

        return allFundInfoList;
    }

    /**
     * 查询关注基金列表信息，得到的列表是有序的 降序
     *
     * @return
     */
    public List<FundAllInfo> queryAttentionFundInfoList() {
        // The three-way inner join drops any watched fund that lacks a key row or a value row.
        ArrayList<FundAllInfo> allFundInfoList = new ArrayList<FundAllInfo>();
        try {
            if (db != null) {
                String getAllValueStr = "select attention_fund_list_table.sort_num,fund_key_list_table.*,fund_value_list_table.*" +
                        " from attention_fund_list_table,fund_key_list_table,fund_value_list_table" +
                        " where fund_key_list_table.fund_code=fund_value_list_table.fund_code "
                        + "and attention_fund_list_table.fund_code = fund_key_list_table.fund_code "
                        + "ORDER BY  sort_num DESC"
                ;
                Cursor c = db.rawQuery(getAllValueStr, null);
                while (c.moveToNext()) {
                	MyApplication.getInstance().println("queryAttentionFundInfoList :"+c.getString(c.getColumnIndex("sort_num")));
                    FundAllInfo fundAllInfo = new FundAllInfo();
                    // sort_num is copied only in this query, so FundAllInfo objects built
                    // elsewhere keep their default.
                    fundAllInfo.setSort_num(c.getInt(c.getColumnIndex("sort_num")));
                    String codeString = c.getString(c.getColumnIndex("fund_code"));
                    fundAllInfo.setFund_code(codeString);
                    fundAllInfo.setAttention(c.getInt(c.getColumnIndex("attention")));
                    fundAllInfo.setCom_alias(c.getString(c.getColumnIndex("com_alias")));
                    fundAllInfo.setCom_code(c.getString(c.getColumnIndex("com_code")));
                    fundAllInfo.setDate(c.getInt(c.getColumnIndex("date")));
                    fundAllInfo.setDate_rose(c.getFloat(c.getColumnIndex("date_rose")));
                    fundAllInfo.setFund_alias(c.getString(c.getColumnIndex("fund_alias")));
                    fundAllInfo.setFund_name(c.getString(c.getColumnIndex("fund_name")));
                    fundAllInfo.setFund_type(c.getString(c.getColumnIndex("fund_type")));
                    fundAllInfo.setMonth_rose(c.getFloat(c.getColumnIndex("month_rose")));
                    fundAllInfo.setNet_worth(c.getFloat(c.getColumnIndex("net_worth")));
                    fundAllInfo.setOne_of_ten_thousand_income(c.getFloat(c.getColumnIndex("one_of_ten_thousand_income")));
                    fundAllInfo.setQuater_rose(c.getFloat(c.getColumnIndex("quater_rose")));
                    fundAllInfo.setWeek_rose(c.getFloat(c.getColumnIndex("week_rose")));
                    fundAllInfo.setHalf_year_rose(c.getFloat(c.getColumnIndex("half_year_rose")));
                    fundAllInfo.setYear_rose(c.getFloat(c.getColumnIndex("year_rose")));
                    fundAllInfo.setSall_state(c.getString(c.getColumnIndex("sall_state")));
                    allFundInfoList.add(fundAllInfo);
                }
                c.close();
            }
        } catch (Exception e) {

        }

        return allFundInfoList;
    }

    /**
     * 查询数据库里所有的基金公司
     *
     * @return
     */
    public List<String> queryAllFundCom() {
        // One entry per distinct company among funds on sale, in no set order. Null and empty
        // names are dropped.
        ArrayList<String> fundComList = new ArrayList<String>();

        try {
            if (db != null) {
                String sql = "SELECT DISTINCT com_alias FROM fund_key_list_table WHERE sall_state = '"+"95"+"'";

                Cursor _Cursor = db.rawQuery(sql, null);

                while (_Cursor.moveToNext()) {

                    String compNm = _Cursor.getString(_Cursor.getColumnIndex("com_alias"));
                    // 返回基金公司名
                    if (!TextUtils.isEmpty(compNm)) {//空值的话就不保存了
                        fundComList.add(compNm);
                    }
                }
                //释放游标
                _Cursor.close();
            }
        } catch (Exception e) {

        }
        return fundComList;
    }

    /**
     * 根据公司名查询该公司所有的基金类型
     *
     * @return
     */
    public List<String> queryAllFundTypeByCom(String com) {
        ArrayList<String> fundTypeList = new ArrayList<String>();


        // Only types of funds on sale are returned. Unlike queryAllFundCom, a null type is added
        // to the list as is.
        String sql = "SELECT DISTINCT fund_type FROM fund_key_list_table where com_alias=? AND sall_state='95'";
        // db is not null-checked here and there is no catch. A null com binds the text "null"
        // through String.valueOf.
        Cursor _Cursor = db.rawQuery(sql, new String[]{String.valueOf(com)});
        while (_Cursor.moveToNext()) {
            /** 返回基金类型 */
            fundTypeList.add(_Cursor.getString(_Cursor
                    .getColumnIndex("fund_type")));
        }
        //释放游标
        _Cursor.close();

        return fundTypeList;
    }

    /**
     * 模糊搜索的queryFuntKeyInfo,专用于搜索界面
     *
     * @param tableName
     * @param condition
     * @param dingtouState
     * @return
     */
    public List<FundKeyInfo> queryFundKeyInfoLikeCondition(String tableName,
                                                           String condition, boolean dingtouState) {
        // A null condition throws inside the try, and an empty list is returned.
        ArrayList<FundKeyInfo> fundKeyInfoList = new ArrayList<FundKeyInfo>();
        try {
            if (db != null) {
                String sql;

                //把特殊字符替换掉
                condition = condition.replace("%", "\\%").replace("_", "\\_");
                String pattern = "%" + condition + "%";

                // When true, only funds on sale are returned. When false, all funds are returned,
                // ordered by sale state as text descending, so "95" comes before "0".
                if (dingtouState) {
                    sql = "SELECT attention,fund_code,fund_alias,net_worth,sall_state "
                            + " FROM "
                            + tableName
                            + " where (fund_alias like ? escape '\\' "
                            + "or fund_code like ? escape '\\') and sall_state ='95'";
                } else {
                    sql = "SELECT attention,fund_code,fund_alias,net_worth,sall_state "
                            + " FROM "
                            + tableName
                            + " where fund_alias like ? escape '\\' or fund_code like ? escape '\\'  ORDER BY  sall_state DESC";
                }

                // The same pattern is bound twice, once for the alias match and once for the code
                // match. tableName is spliced into the SQL.
                Cursor c = db.rawQuery(sql, new String[]{pattern, pattern});
                while (c.moveToNext()) {
                    FundKeyInfo info = new FundKeyInfo();
                    info.setAttention(c.getInt(c.getColumnIndex("attention")));
                    info.setFund_code(c.getString(c.getColumnIndex("fund_code")));
                    info.setFund_alias(c.getString(c.getColumnIndex("fund_alias")));
                    info.setNet_worth(c.getFloat(c.getColumnIndex("net_worth")));
                    info.setSall_state(c.getString(c.getColumnIndex("sall_state")));
                    fundKeyInfoList.add(info);
                }
                c.close();
            }
        } catch (Exception e) {

        }
        return fundKeyInfoList;
    }


    /**
     * 塞所有的fund_key数据
     *
     * @return
     */
    private long insertKeyTable(String table, FundKeyInfo fundKeyInfo) {
        // New key rows always start with attention 0. Net worth is not written here, so it stays
        // at the column's default until intsertAllValues sets it.
        ContentValues values = new ContentValues();
        values.put("fund_code", fundKeyInfo.getFund_code());
        values.put("fund_alias", fundKeyInfo.getFund_alias());
        values.put("fund_name", fundKeyInfo.getFund_name());
        values.put("fund_type", fundKeyInfo.getFund_type());
        // An empty com_code is left out of the insert, so the column gets its default instead of
        // an empty string.
        if (!TextUtils.isEmpty(fundKeyInfo.getCom_code())) {//保证com_code不插入空值的字段，让他照常保存null即可
            values.put("com_code", fundKeyInfo.getCom_code());
        }
        values.put("attention", 0);
        values.put("com_alias", fundKeyInfo.getCom_alias());
        values.put("sall_state", fundKeyInfo.getSall_state());
        return db.insert(table, null, values);
    }
    
    /**
     * 更新数据库中所有的key数据
     *
     * @return
     */
    private long updateKeyTable(String table, FundKeyInfo fundKeyInfo) {
        // Returns the number of rows updated, not a row id. With no existing row for the code this
        // is 0, and nothing is inserted.
        ContentValues values = new ContentValues();
        values.put("fund_code", fundKeyInfo.getFund_code());
        values.put("fund_alias", fundKeyInfo.getFund_alias());
        values.put("fund_name", fundKeyInfo.getFund_name());
        values.put("fund_type", fundKeyInfo.getFund_type());
        // On an update, leaving com_code out keeps the stored value.
        if (!TextUtils.isEmpty(fundKeyInfo.getCom_code())) {//保证com_code不插入空值的字段，让他照常保存null即可
            values.put("com_code", fundKeyInfo.getCom_code());
        }
        values.put("attention", 0);
        values.put("com_alias", fundKeyInfo.getCom_alias());
        values.put("sall_state", fundKeyInfo.getSall_state());
        return  db.update(table, values, "fund_code=?", new String[]{fundKeyInfo.getFund_code()}); 
    }
    
    //判断基金表是否存在此数据，不存在则插入，存在则更新
    private void updateOrInsertKeyTable(String table, FundKeyInfo fundKeyInfo) {
    	// If the existence check throws, count stays 0 and an insert is attempted. The check and
    	// the write are atomic only through the caller's transaction.
    	int count = 0;
    	String fund_code = fundKeyInfo.getFund_code();
    	try {
    		String sql = "select fund_code from " + table+" where fund_code=?";
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(fund_code)});
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			System.out.println("getCount exception>>>>>>>>>>>>>>>>>>>>>:" + e.toString());
		}
    	if (count ==0) {
			long indexIN = insertKeyTable(table, fundKeyInfo);
			System.out.println("indexIN>>>>>>>>>>>>>>>>>>>>>:" + indexIN);
		}else {
			long indexUP = updateKeyTable(table, fundKeyInfo);
			System.out.println("indexUP>>>>>>>>>>>>>>>>>>>>>:" + indexUP);
		}
    	
    }
    

    /**
     * 删除表里所有的数据
     */
    public void deleteAllInfoFromTable(String table) {
        // getCount returns 0 for an empty table and also when the count fails, for example on a
        // missing table. In both cases the DELETE is skipped, without error.
        try {
            if (getCount(table) != 0)
                db.execSQL("DELETE FROM " + table);
        } catch (Exception e) {

        }
    }

    /**
     * 添加每条扫瞄过的数据
     *
     * @return
     */
    public long insertValue(String table, FundValueInfo _fundValueInfo) {

        // No transaction is opened here. Net worth is not part of the value row, and the result is
        // the row id, or -1 on failure.
        ContentValues values = new ContentValues();
        values.put("fund_code", _fundValueInfo.getFund_code());
        values.put("date", _fundValueInfo.getDate());
        values.put("date_rose", _fundValueInfo.getDate_rose());
        values.put("one_of_ten_thousand_income",
                _fundValueInfo.getOne_of_ten_thousand_income());
        values.put("week_rose", _fundValueInfo.getWeek_rose());
        values.put("month_rose", _fundValueInfo.getMonth_rose());
        values.put("quater_rose", _fundValueInfo.getQuater_rose());
        values.put("half_year_rose", _fundValueInfo.getHalf_year_rose());
        values.put("year_rose", _fundValueInfo.getYear_rose());
        return db.insert(table, null, values);
    }

    /**
     * 得到数据库表单数量,获得总基金数
     *
     * @return
     * @tableName
     */
    public int getCount(String tableName) {
        // Returns 0 both for an empty table and for any failure, so a caller cannot tell them
        // apart. The table name is spliced into the SQL.
        int count = 0;
        try {
            String sql = "select count(*) from " + tableName;
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            System.out.println("getCount exception>>>>>>>>>>>>>>>>>>>>>:" + e.toString());
        }
        return count;
    }

    /**
     * True when at least one attention row has this code. A query failure is logged and reads as
     * false.
     */
    public boolean isAttention(String fund_code) {
        int count = 0;
        try {
            String sql = "select fund_code from attention_fund_list_table where fund_code=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(fund_code)});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            System.out.println("getCount exception>>>>>>>>>>>>>>>>>>>>>:" + e.toString());
        }
        return count != 0;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // No method reopens the handle after this. The field keeps pointing at the closed
        // database, so later calls on this object fail or fall back to their catch results.
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception ev) {

        }
    }
}
