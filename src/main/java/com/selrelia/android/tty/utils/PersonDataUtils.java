/*
 * Converts personal-profile fields between stored codes and Chinese display text, and shows
 * pickers that write the user's choice straight into a TextView. The five int constants pick which
 * field covtTag2Content and covtContent2Tag translate. The two converters are mirror tables, so
 * each listed code turned to text and back gives the same code, while an unknown code becomes a
 * "请选择…" prompt that converts back to "". showTimerDateSelect opens a date picker seeded from the
 * TextView's yyyy-MM-dd text and writes the picked date back in that format. showTypeSelect lists
 * the given strings and writes the tapped one; neither method returns the choice, so callers read
 * the TextView.
 */
package com.selrelia.android.tty.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 个人信息工具类，包含职业对应，年收入对应、学历对应编辑
 */
public class PersonDataUtils {

    /**
     * 职业
     */
	public static final int VOCATION = 1;
	
	/**
	 * 性别
	 */
	public static final int SEX = 2;
	
	/**
	 * 婚姻状态
	 */
	public static final int MARRIAGE_STATUS = 3;
	
	/**
	 * 学历
	 */
	public static final int EDUCATION = 4;
	
	/**
	 * 年收入
	 */
	public static final int ANNUAL_INCOME = 5;
	
	
    private static DatePickerDialog dialog;
    
    
    /**
     * 选择日期
     */
    @SuppressLint("SimpleDateFormat")
    public static void showTimerDateSelect(Activity act,final TextView textView) {

        // Starts at the current date and time; it stays there when the view is null, holds the
        // birthday placeholder, or its text fails to parse.
        Calendar c = Calendar.getInstance();
        String data = textView != null ? textView.getText().toString() : "";
        
        // Comparing against the placeholder string resource skips parsing an unedited field, so
        // the picker opens on today.
        if(textView != null && !data.equals(act.getString(R.string.persondata_edit_birthday))){
            // Same layout that onDateSet writes, so "1990-03-07" reopens the picker on 7 March
            // 1990.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date myDate = sdf.parse(data);
                c.setTime(myDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The dialog is built and shown at once without being kept; the listener runs only when
        // the user sets a date, so until then the TextView is untouched.
        new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                String mMonth;
                // monthOfYear counts from 0 as Calendar.MONTH does, so 1 is added before padding:
                // 2 becomes "03", 11 becomes "12".
                if((monthOfYear + 1) < 10){
                    mMonth = "0"+(monthOfYear + 1);
                }else{
                    mMonth = String.valueOf(monthOfYear + 1);
                }
                
                String mDay;
                // Days below 10 get a leading zero, so 7 becomes "07" and the text keeps the fixed
                // yyyy-MM-dd width that the parse above expects.
                if(dayOfMonth < 10){
                    mDay = "0"+dayOfMonth;
                }else{
                    mDay = String.valueOf(dayOfMonth);
                }
                
            	// With a null view the dialog still shows, but the chosen date is dropped.
            	if(textView != null){
            		textView.setText(year + "-"+mMonth+"-"+mDay);
            	}
            }
        }, c.get(Calendar.YEAR), // 传入年份
        		c.get(Calendar.MONTH), // 传入月份
        		c.get(Calendar.DAY_OF_MONTH) // 传入天数
        ).show();
    }
    
    /**
     * 职业/婚姻/性别对话框select
     */
    public static void showTypeSelect(Activity act,final int titleId,
    		final String[] typeArray,final TextView textView) {
    	// titleId is a string resource id, not literal text.
    	AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(titleId);
        // which is the index of the tapped row in typeArray, so the exact array string is written;
        // covtContent2Tag only recognizes exact matches of its table texts.
        builder.setItems(typeArray, new DialogInterface.OnClickListener() {
        	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(textView != null){
					textView.setText(typeArray[which]);
				}
			}
        });
        // Back or a tap outside closes the dialog without calling onClick, leaving the TextView's
        // text as it was.
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    
    /**
     * 此方法描述的是：将标示换为文本
     */
    public static String covtTag2Content(int flag,String tag) {
    	String content = "";
    	// A flag other than the five constants reaches default and returns "" whatever the tag is.
    	switch (flag) {
		case VOCATION:
			// The literal is the receiver of equals, so a null tag falls to the final else and
			// yields the field's prompt text instead of throwing.
			if("01".equals(tag)){
				content = "党政机关、事业单位";
			}else if("02".equals(tag)){
				content = "企业单位";
			}else if("03".equals(tag)){
				content = "自由业主";
			}else if("04".equals(tag)){
				content = "学生";
			}else if("05".equals(tag)){
				content = "军人";
			}else if("06".equals(tag)){
				content = "其他";
			}else{
				content = "请选择职业";
			}
			break;

		case SEX:
			// SEX and MARRIAGE_STATUS use one-digit codes while the other fields use two, so tag
			// "01" with SEX gives "请选择性别".
			if("1".equals(tag)){
				content = "男";
			}else if("2".equals(tag)){
				content = "女";
			}else{
				content = "请选择性别";
			}
			break;
			
		case MARRIAGE_STATUS:
			if("0".equals(tag)){
				content = "未婚";
			}else if("1".equals(tag)){
				content = "已婚";
			}else{
				content = "请选择婚姻状态";
			}
			break;
			
		case EDUCATION:
			if("01".equals(tag)){
				content = "研究生";
			}else if("02".equals(tag)){
				content = "大学本科";
			}else if("03".equals(tag)){
				content = "大学专科";
			}else if("04".equals(tag)){
				content = "中专或技校";
			}else if("05".equals(tag)){
				content = "技工学校";
			}else if("06".equals(tag)){
				content = "高中";
			}else if("07".equals(tag)){
				content = "初中";
			}else if("08".equals(tag)){
				content = "小学";
			}else if("09".equals(tag)){
				content = "文盲或半文盲本";
			}else{
				content = "请选择学历";
			}
			break;
			
		case ANNUAL_INCOME:
			if("01".equals(tag)){
				content = "2万以下";
			}else if("02".equals(tag)){
				content = "2万(含)至10万";
			}else if("03".equals(tag)){
				content = "10万(含)至20万";
			}else if("04".equals(tag)){
				content = "20万(含)至50万";
			}else if("05".equals(tag)){
				content = "50万(含)及以上";
			}else{
				content = "请选择年收入";
			}
			break;

		default:
			break;
		}
        return content;
    }
    
    /**
     * 此方法描述的是：将文本换为标示符
     */
    public static String covtContent2Tag(int flag,String content) {
    	String tag = "";
		// TextUtils.isEmpty is true for both null and "", and both return "".
		if(!TextUtils.isEmpty(content)){
	    	switch (flag) {
			case VOCATION:
				// Only exact matches of the texts produced by covtTag2Content convert; any other
				// text, the prompt included, leaves "", so "" means no choice for every field.
				if("党政机关、事业单位".equals(content)){
					tag = "01";
				}else if("企业单位".equals(content)){
					tag = "02";
				}else if("自由业主".equals(content)){
					tag = "03";
				}else if("学生".equals(content)){
					tag = "04";
				}else if("军人".equals(content)){
					tag = "05";
				}else if("其他".equals(content)){
					tag = "06";
				}
				break;
	
			case SEX:
				if("男".equals(content)){
					tag = "1";
				}else if("女".equals(content)){
					tag = "2";
				}
				break;
				
			case MARRIAGE_STATUS:
				if("未婚".equals(content)){
					tag = "0";
				}else if("已婚".equals(content)){
					tag = "1";
				}
				break;
				
			case EDUCATION:
				if("研究生".equals(content)){
					tag = "01";
				}else if("大学本科".equals(content)){
					tag = "02";
				}else if("大学专科".equals(content)){
					tag = "03";
				}else if("中专或技校".equals(content)){
					tag = "04";
				}else if("技工学校".equals(content)){
					tag = "05";
				}else if("高中".equals(content)){
					tag = "06";
				}else if("初中".equals(content)){
					tag = "07";
				}else if("小学".equals(content)){
					tag = "08";
				}else if("文盲或半文盲本".equals(content)){
					tag = "09";
				}
				break;
				
			case ANNUAL_INCOME:
				if("2万以下".equals(content)){
					tag = "01";
				}else if("2万(含)至10万".equals(content)){
					tag = "02";
				}else if("10万(含)至20万".equals(content)){
					tag = "03";
				}else if("20万(含)至50万".equals(content)){
					tag = "04";
				}else if("50万(含)及以上".equals(content)){
					tag = "05";
				}
				break;

			default:
				break;
			}
		}
    	return tag;
    }
    
    
    
}
