/*
 * Holds every request URL and fixed request value used by the HTTP code. Each URL is built from
 * SERVER, which is read from a system property once, when the class initialises. The property must
 * therefore be set before first use, and later changes have no effect. All trading-gateway
 * operations share one address, so the request itself must identify the operation.
 */
package com.selrelia.android.tty.http;

/**
 * 网络地址: 所有接口地址都由同一个服务器地址拼成.
 * 服务器地址取系统属性 tty.server, 默认本机 http://127.0.0.1:8080.
 */
public class NetworkManager {
    /**
     * The default applies when the property is unset. The value is concatenated as is, so a
     * property ending in a slash would give a double slash in every URL.
     */
    public static final String SERVER = System.getProperty("tty.server", "http://127.0.0.1:8080");

    // 基金销售网关 (ttysale.*), 按 method 分发
    private static final String SALE = SERVER + "/ttysale/gateway";
    // 基金数据接口
    private static final String DATA = SERVER + "/fund/";

    /** 代销机构号 */
    public static final String MERCUSTID = "6000060000";
    /** 签名密钥 */
    public static final String ELSESORT = "ttysale_sign_key";
    /** 登录密码加密盐 */
    public static final String LOGINSORT = "ttysale_login_salt";
    /** 交易密码加密盐 */
    public static final String TRADESORT = "ttysale_trade_salt";

    /**
     * All twenty-two constants from here to REDEEMCONFIRM hold the same gateway string and differ
     * only in name.
     */
    public static final String LOGIN = SALE;
    public static final String REGISTER = SALE;
    public static final String USERINFO = SALE;
    public static final String USERINFO_GET = SALE;
    public static final String SENDCODE = SALE;
    public static final String CHECKSMSCODE = SALE;
    public static final String NEWLOGINPASSWORD = SALE;
    public static final String NEWTRADEPASSWORD = SALE;
    public static final String BIND = SALE;
    public static final String GETBANKLIST = SALE;
    public static final String USERPROFILE_GET = SALE;
    public static final String USERPROFILE_UPDATE = SALE;
    public static final String RISKQUESTION = SALE;
    public static final String RISKQUESTION_SUBMIT = SALE;
    public static final String QUERYUSRACCTBAL = SALE;
    public static final String QUERYUSRFUNDASSETS = SALE;
    public static final String FUNDTRANS = SALE;
    public static final String QUERYUSRACCTTRANS = SALE;
    public static final String QUERYFUNDLIST = SALE;
    public static final String REDEEMPARAMETER = SALE;
    public static final String TRADE = SALE;
    public static final String REDEEMCONFIRM = SALE;

    /**
     * Data endpoints append one path segment to the data prefix; for example, FUND_DETAIL ends in
     * /fund/detail.
     */
    public static final String HOME_FUNDS = DATA + "commend";
    public static final String FUND_DETAIL = DATA + "detail";
    public static final String FUND_KLINE = DATA + "kline";
    public static final String FUNDNETVALUE = DATA + "netvalue";
    public static final String FUNDRATE = DATA + "rate";
    public static final String FUNDDISCOUNT = DATA + "discount";
    public static final String FUNDSPLIT = DATA + "dividend";
    public static final String FUNDASSET = DATA + "asset";
    /** 基金代码/净值文件增量更新 */
    public static final String FUNDKEY_FILE = DATA + "keyfile";
    /**
     * FileDownLoadService posts a date to this and to FUNDKEY_FILE and parses the reply as CSV.
     */
    public static final String FUNDVALUE_FILE = DATA + "valuefile";

    /** 沪深指数 */
    public static final String STOCK_INDEX = SERVER + "/stock/index";
    /**
     * These endpoints sit directly under SERVER, outside both the gateway and the data prefix.
     */
    public static final String httpUpdate = SERVER + "/app/update";
    public static final String ADVCHECK = SERVER + "/adv/check";
    public static final String httpPostBeUrl = SERVER + "/postbe";
    public static final String SENDMSG = SERVER + "/feedback";
}
