/*
 * Small input checks for form fields, plus a helper that dismisses the soft keyboard for a given
 * field; the patterns are compiled once and shared.
 */
package com.selrelia.android.tty.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入检查
 */
public class EditTextInputUtils {

    /**
     * isChinese uses find(), so a single such ideograph anywhere in the text makes it true.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Must match the whole string: 11 digits with a leading 1 and a second digit from 3 to 9, so
     * "12812345678" or a number with spaces fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * null 或空串
     */
    public static boolean isEmpty(String str) {
        // Text made only of spaces counts as not empty.
        return str == null || str.length() == 0;
    }

    /**
     * 是否包含中文字符
     */
    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * 是否为11位手机号码
     */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
