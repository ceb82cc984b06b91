/*
 * Holds one recommended fund for the home page and converts it to and from JSON with Gson for
 * caching. Figures are kept as strings as received, and attention is the only boolean. Gson maps
 * JSON keys to the field names, so renaming a field stops older cached text from filling it.
 */
package com.selrelia.android.tty.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 首页推荐基金
 */
public class CommendFundEntity {

    private String fund_alias;// 基金简称
    private String fund_code;// 基金代码
    private String fund_type;// 基金类型
    private String date;// 净值日期 yyyy-MM-dd
    private String net_worth;// 单位净值(四位小数)
    private String six_month;// 近六月收益 "x.xx%"
    private String three_month;// 近三月收益 "x.xx%"
    private String week_rose;// 七日年化 "x.xx%"
    private String one_of_ten_thousand_income;// 万份收益
    /**
     * When JSON without this key is read, attention stays false.
     */
    private boolean attention;// 是否已关注

    /**
     * 序列化为JSON文本, 用于缓存
     */
    public static String serialize(CommendFundEntity entity) {
        // A new Gson is created on each call; with Gson's default settings, null fields are left
        // out of the output.
        return new Gson().toJson(entity);
    }

    /**
     * 从缓存的JSON文本还原; 文本为空或无法解析时返回 null
     */
    public static CommendFundEntity deSerialization(String str) {
        // Null and "" both give null before Gson is called. Other unparsable text is caught as
        // JsonSyntaxException and also gives null, so callers need only one null check.
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(str, CommendFundEntity.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getFund_alias() {
        return fund_alias;
    }

    public void setFund_alias(String fund_alias) {
        this.fund_alias = fund_alias;
    }

    public String getFund_code() {
        return fund_code;
    }

    public void setFund_code(String fund_code) {
        this.fund_code = fund_code;
    }

    public String getFund_type() {
        return fund_type;
    }

    public void setFund_type(String fund_type) {
        this.fund_type = fund_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNet_worth() {
        return net_worth;
    }

    public void setNet_worth(String net_worth) {
        this.net_worth = net_worth;
    }

    public String getSix_month() {
        return six_month;
    }

    public void setSix_month(String six_month) {
        this.six_month = six_month;
    }

    public String getThree_month() {
        return three_month;
    }

    public void setThree_month(String three_month) {
        this.three_month = three_month;
    }

    public String getWeek_rose() {
        return week_rose;
    }

    public void setWeek_rose(String week_rose) {
        this.week_rose = week_rose;
    }

    public String getOne_of_ten_thousand_income() {
        return one_of_ten_thousand_income;
    }

    public void setOne_of_ten_thousand_income(String one_of_ten_thousand_income) {
        this.one_of_ten_thousand_income = one_of_ten_thousand_income;
    }

    /**
     * Gson reads and writes the field directly, so this getter's name does not affect the cached
     * form.
     */
    public boolean getAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}
