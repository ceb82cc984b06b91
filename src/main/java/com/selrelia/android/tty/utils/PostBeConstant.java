/*
 * Holds the eight-digit string codes that tag tracked clicks and pages; per the class doc, the
 * first four digits name a page and the last four an element on it. Each page group has its own
 * prefix, from 0002 up to 0045, and the two-digit suffix of a group member's name equals the last
 * two digits of its value, so LOGIN_03 is "00230003". BASE_00, BASE_99 and BASE_88 stand outside
 * that split as eight repeated digits. No two constants share a value, which the scheme needs for
 * uniqueness. Being compile-time String constants, the values are copied into calling classes when
 * those compile, so a changed value reaches a caller only after it is rebuilt.
 */
package com.selrelia.android.tty.utils;

/**
 * <p>
 * Title:  实现统计埋点的标识码
 * </p>
 * <p>
 * Description: 前四位(例 0001) 表示某个页面
 * </p>
 * <p>
 * 后四位 (例 0001) 在该页面里的某具体元素
 * </p>
 * <p>
 * 注意事项：需要埋点的button/imageview等需要在xml页面中先指定好ID,再在值后面加上以上所描述的四位,以确保唯一性
 * </p>
 */
public class PostBeConstant {

    /**
     * 基本为无法正常获取ID的时设置
     */
    public static final String BASE_00 = "00000000";
    
    /**
     * 点击返回键统计
     */
    public static final String BASE_99 = "99999999";

    /**
     * 点击home键统计
     */
    public static final String BASE_88 = "88888888";
    
//-------------------------------------- 0002 ---------------------------------------------
    /**
     * 侧边栏icon
     */
    public static final String SIDE_00 = "00020000";

    /**
     * 侧边栏 马上投资
     */
    public static final String SIDE_01 = "00020001";
    
    /**
     * 侧边栏 登陆、注册
     */
    public static final String SIDE_02 = "00020002";
    
    /**
     * 侧边栏 账户中心
     */
    public static final String SIDE_03 = "00020003";
    
    /**
     * 侧边栏 基金服务
     */
    public static final String SIDE_04 = "00020004";
    
    /**
     * 侧边栏 基金评测
     */
    public static final String SIDE_05 = "00020005";
    
    /**
     * 侧边栏 净值排行
     */
    public static final String SIDE_06 = "00020006";
    
    /**
     * 侧边栏 关于本应用
     */
    public static final String SIDE_07 = "00020007";
    
    /**
     * 侧边栏 下拉箭头
     */
    public static final String SIDE_08 = "00020008";
    
    /**
     * 侧边栏 开户按钮
     */
    public static final String SIDE_09 = "00020009";

    /******************************* 0003 *****************************************/
    /**
     * 用户信息界面 失败页面
     */
    public static final String SIDE_PERSONINFO_00 = "00030000";
    
    /**
     * 用户信息界面 刷新
     */
    public static final String SIDE_PERSONINFO_01 = "00030001";
    
    /**
     * 用户信息界面 登陆点击
     */
    public static final String SIDE_PERSONINFO_02 = "00030002";
    
    /******************************* 0004 *****************************************/
    /**
     * 战略测评
     */
    public static final String TEST_00 = "00040000";
    
    /******************************* 0005 *****************************************/
    /**
     * 战略测评结果
     */
    public static final String TESTRESULT_00 = "00050000";
    
    /**
     * 战略测评结果， 重新评测按键
     */
    public static final String TESTRESULT_01 = "00050001";

    /******************************* 0006 *****************************************/
    /**
     * 侧边栏7项 通用
     */
    public static final String SIDE_PERSONDETAIL_00 = "00060000";
    
    /**
     * 侧边栏7项 转跳EstablishSimpleAcctActivity
     */
    public static final String SIDE_PERSONDETAIL_01 = "00060001";
    
    /**
     * 侧边栏7项 登陆窗口  登陆按键
     */
    public static final String SIDE_PERSONDETAIL_02 = "00060002";
    
    /**
     * 侧边栏7项 登陆窗口  关闭按键
     */
    public static final String SIDE_PERSONDETAIL_03 = "00060003";
    
    /******************************* 0007 *****************************************/
    /**
     * 用户反馈 右上角发布按钮
     */
    public static final String SIDE_FEEDBACK_00 = "00070000";
    
    /**
     * 用户反馈 失败页面重新加载
     */
    public static final String SIDE_FEEDBACK_01 = "00070001";
    
    /******************************* 0008 *****************************************/
    /**
     * 关于本应用
     */
    public static final String SIDE_ABOUTTTY_00 = "00080000";
    
    
    
    /**
     * ATTENTION sits on page 0020 with elements 0000 to 0012; from here on the groups are not in
     * prefix order (0017 to 0019 come after 0029, and 0009 to 0016 later still), so a free prefix
     * can only be confirmed by scanning the whole class.
     */
    public static final String ATTENTION_00 = "00200000";
    public static final String ATTENTION_01 = "00200001";
    public static final String ATTENTION_02 = "00200002";
    public static final String ATTENTION_03 = "00200003";
    public static final String ATTENTION_04 = "00200004";
    public static final String ATTENTION_05 = "00200005";
    public static final String ATTENTION_06 = "00200006";
    public static final String ATTENTION_07 = "00200007";
    public static final String ATTENTION_08 = "00200008";
    public static final String ATTENTION_09 = "00200009";
    public static final String ATTENTION_10 = "00200010";
    public static final String ATTENTION_11 = "00200011";
    public static final String ATTENTION_12 = "00200012";

    /**
     * DETAIL uses page 0021 with fifteen elements, 0000 through 0014; DETAIL_14 splits into page
     * 0021 and element 0014.
     */
    public static final String DETAIL_00 = "00210000";
    public static final String DETAIL_01 = "00210001";
    public static final String DETAIL_02 = "00210002";
    public static final String DETAIL_03 = "00210003";
    public static final String DETAIL_04 = "00210004";
    public static final String DETAIL_05 = "00210005";
    public static final String DETAIL_06 = "00210006";
    public static final String DETAIL_07 = "00210007";
    public static final String DETAIL_08 = "00210008";
    public static final String DETAIL_09 = "00210009";
    public static final String DETAIL_10 = "00210010";
    public static final String DETAIL_11 = "00210011";
    public static final String DETAIL_12 = "00210012";
    public static final String DETAIL_13 = "00210013";
    public static final String DETAIL_14 = "00210014";

    /**
     * DETAIL_HISTORY has its own page, 0022, rather than sharing 0021 with DETAIL, so its only
     * code ends in 0000.
     */
    public static final String DETAIL_HISTORY_00 = "00220000";

    /**
     * LOGIN codes are on page 0023, elements 0000 to 0005.
     */
    public static final String LOGIN_00 = "00230000";
    public static final String LOGIN_01 = "00230001";
    public static final String LOGIN_02 = "00230002";
    public static final String LOGIN_03 = "00230003";
    public static final String LOGIN_04 = "00230004";
    public static final String LOGIN_05 = "00230005";

    /**
     * REG_PHONE takes page 0024; REG_ID, REG_PSWD and REG_RESULT follow on 0025, 0026 and 0027,
     * one prefix per REG_ group.
     */
    public static final String REG_PHONE_00 = "00240000";
    public static final String REG_PHONE_01 = "00240001";
    public static final String REG_PHONE_02 = "00240002";

    /**
     * REG_ID: page 0025, elements 0000 and 0001.
     */
    public static final String REG_ID_00 = "00250000";
    public static final String REG_ID_01 = "00250001";

    /**
     * REG_PSWD: page 0026, elements 0000 and 0001.
     */
    public static final String REG_PSWD_00 = "00260000";
    public static final String REG_PSWD_01 = "00260001";

    /**
     * REG_RESULT: page 0027, elements 0000 to 0002.
     */
    public static final String REG_RESULT_00 = "00270000";
    public static final String REG_RESULT_01 = "00270001";
    public static final String REG_RESULT_02 = "00270002";

    /**
     * BIND_BANKCARD: page 0028, elements 0000 to 0003; BIND_BANK below is a separate page even
     * though both names begin with BIND_BANK.
     */
    public static final String BIND_BANKCARD_00 = "00280000";
    public static final String BIND_BANKCARD_01 = "00280001";
    public static final String BIND_BANKCARD_02 = "00280002";
    public static final String BIND_BANKCARD_03 = "00280003";

    /**
     * BIND_BANK: page 0029, elements 0000 and 0001; the next group drops back to prefix 0017.
     */
    public static final String BIND_BANK_00 = "00290000";
    public static final String BIND_BANK_01 = "00290001";



    /**
     * NETVLAUE: page 0017, elements 0000 to 0016, so NETVLAUE_16 is "00170016".
     */
    public static final String NETVLAUE_00 = "00170000";
    public static final String NETVLAUE_01 = "00170001";
    public static final String NETVLAUE_02 = "00170002";
    public static final String NETVLAUE_03 = "00170003";
    public static final String NETVLAUE_04 = "00170004";
    public static final String NETVLAUE_05 = "00170005";
    public static final String NETVLAUE_06 = "00170006";
    public static final String NETVLAUE_07 = "00170007";
    public static final String NETVLAUE_08 = "00170008";
    public static final String NETVLAUE_09 = "00170009";
    public static final String NETVLAUE_10 = "00170010";
    public static final String NETVLAUE_11 = "00170011";
    public static final String NETVLAUE_12 = "00170012";
    public static final String NETVLAUE_13 = "00170013";
    public static final String NETVLAUE_14 = "00170014";
    public static final String NETVLAUE_15 = "00170015";
    public static final String NETVLAUE_16 = "00170016";

    /**
     * NETVLAUE_TYPE: page 0018, twenty-eight codes from 0000 to 0027.
     */
    public static final String NETVLAUE_TYPE_00 = "00180000";
    public static final String NETVLAUE_TYPE_01 = "00180001";
    public static final String NETVLAUE_TYPE_02 = "00180002";
    public static final String NETVLAUE_TYPE_03 = "00180003";
    public static final String NETVLAUE_TYPE_04 = "00180004";
    public static final String NETVLAUE_TYPE_05 = "00180005";
    public static final String NETVLAUE_TYPE_06 = "00180006";
    public static final String NETVLAUE_TYPE_07 = "00180007";
    public static final String NETVLAUE_TYPE_08 = "00180008";
    public static final String NETVLAUE_TYPE_09 = "00180009";
    public static final String NETVLAUE_TYPE_10 = "00180010";
    public static final String NETVLAUE_TYPE_11 = "00180011";
    public static final String NETVLAUE_TYPE_12 = "00180012";
    public static final String NETVLAUE_TYPE_13 = "00180013";
    public static final String NETVLAUE_TYPE_14 = "00180014";
    public static final String NETVLAUE_TYPE_15 = "00180015";
    public static final String NETVLAUE_TYPE_16 = "00180016";
    public static final String NETVLAUE_TYPE_17 = "00180017";
    public static final String NETVLAUE_TYPE_18 = "00180018";
    public static final String NETVLAUE_TYPE_19 = "00180019";
    public static final String NETVLAUE_TYPE_20 = "00180020";
    public static final String NETVLAUE_TYPE_21 = "00180021";
    public static final String NETVLAUE_TYPE_22 = "00180022";
    public static final String NETVLAUE_TYPE_23 = "00180023";
    public static final String NETVLAUE_TYPE_24 = "00180024";
    public static final String NETVLAUE_TYPE_25 = "00180025";
    public static final String NETVLAUE_TYPE_26 = "00180026";
    public static final String NETVLAUE_TYPE_27 = "00180027";

    /**
     * NETVLAUE_COMPANY: page 0019, twenty-six codes from 0000 to 0025; with the two groups above
     * it fills prefixes 0017 to 0019.
     */
    public static final String NETVLAUE_COMPANY_00 = "00190000";
    public static final String NETVLAUE_COMPANY_01 = "00190001";
    public static final String NETVLAUE_COMPANY_02 = "00190002";
    public static final String NETVLAUE_COMPANY_03 = "00190003";
    public static final String NETVLAUE_COMPANY_04 = "00190004";
    public static final String NETVLAUE_COMPANY_05 = "00190005";
    public static final String NETVLAUE_COMPANY_06 = "00190006";
    public static final String NETVLAUE_COMPANY_07 = "00190007";
    public static final String NETVLAUE_COMPANY_08 = "00190008";
    public static final String NETVLAUE_COMPANY_09 = "00190009";
    public static final String NETVLAUE_COMPANY_10 = "00190010";
    public static final String NETVLAUE_COMPANY_11 = "00190011";
    public static final String NETVLAUE_COMPANY_12 = "00190012";
    public static final String NETVLAUE_COMPANY_13 = "00190013";
    public static final String NETVLAUE_COMPANY_14 = "00190014";
    public static final String NETVLAUE_COMPANY_15 = "00190015";
    public static final String NETVLAUE_COMPANY_16 = "00190016";
    public static final String NETVLAUE_COMPANY_17 = "00190017";
    public static final String NETVLAUE_COMPANY_18 = "00190018";
    public static final String NETVLAUE_COMPANY_19 = "00190019";
    public static final String NETVLAUE_COMPANY_20 = "00190020";
    public static final String NETVLAUE_COMPANY_21 = "00190021";
    public static final String NETVLAUE_COMPANY_22 = "00190022";
    public static final String NETVLAUE_COMPANY_23 = "00190023";
    public static final String NETVLAUE_COMPANY_24 = "00190024";
    public static final String NETVLAUE_COMPANY_25 = "00190025";
    

    /**
     * BIND_PHONE uses 0031 yet is listed before BIND_ADDRESS on 0030, another place where listing
     * order differs from prefix order.
     */
    public static final String BIND_PHONE_00 = "00310000";
    public static final String BIND_PHONE_01 = "00310001";

    /**
     * BIND_ADDRESS: page 0030, elements 0000 to 0002.
     */
    public static final String BIND_ADDRESS_00 = "00300000";
    public static final String BIND_ADDRESS_01 = "00300001";
    public static final String BIND_ADDRESS_02 = "00300002";

    /**
     * BIND_PSWD: page 0032, elements 0000 to 0003.
     */
    public static final String BIND_PSWD_00 = "00320000";
    public static final String BIND_PSWD_01 = "00320001";
    public static final String BIND_PSWD_02 = "00320002";
    public static final String BIND_PSWD_03 = "00320003";

    /**
     * BIND_RESULT: page 0033, elements 0000 to 0002.
     */
    public static final String BIND_RESULT_00 = "00330000";
    public static final String BIND_RESULT_01 = "00330001";
    public static final String BIND_RESULT_02 = "00330002";

    /**
     * MYTTY: page 0034, eleven codes from 0000 to 0010; the name suffix still matches the value
     * past nine, MYTTY_10 being "00340010".
     */
    public static final String MYTTY_00 = "00340000";
    public static final String MYTTY_01 = "00340001";
    public static final String MYTTY_02 = "00340002";
    public static final String MYTTY_03 = "00340003";
    public static final String MYTTY_04 = "00340004";
    public static final String MYTTY_05 = "00340005";
    public static final String MYTTY_06 = "00340006";
    public static final String MYTTY_07 = "00340007";
    public static final String MYTTY_08 = "00340008";
    public static final String MYTTY_09 = "00340009";
    public static final String MYTTY_10 = "00340010";

    /**
     * SEARCH: page 0035, elements 0000 to 0005.
     */
    public static final String SEARCH_00 = "00350000";
    public static final String SEARCH_01 = "00350001";
    public static final String SEARCH_02 = "00350002";
    public static final String SEARCH_03 = "00350003";
    public static final String SEARCH_04 = "00350004";
    public static final String SEARCH_05 = "00350005";




    /**
     * BUY_00 is element 0000 of page 0036.
     */
    public static final String BUY_00 = "00360000";

    /**
     * BUY_01 to BUY_03 continue page 0036 with elements 0001 to 0003.
     */
    public static final String BUY_01 = "00360001";
    public static final String BUY_02 = "00360002";
    public static final String BUY_03 = "00360003";

    /**
     * BUY_CONFIRM: page 0037, elements 0000 and 0001.
     */
    public static final String BUY_CONFIRM_00 = "00370000";
    public static final String BUY_CONFIRM_01 = "00370001";

    /**
     * BUY_RESULT: page 0038; BUY, BUY_CONFIRM and BUY_RESULT take the consecutive prefixes 0036 to
     * 0038.
     */
    public static final String BUY_RESULT_00 = "00380000";
    public static final String BUY_RESULT_01 = "00380001";

    /**
     * RESETLOGINPSWD_PHONE uses page 0010 while RESETLOGINPSWD_ID below uses 0009, so this pair is
     * listed in reverse prefix order.
     */
    public static final String RESETLOGINPSWD_PHONE_00 = "00100000";
    public static final String RESETLOGINPSWD_PHONE_01 = "00100001";

    /**
     * RESETLOGINPSWD_ID: page 0009, elements 0000 and 0001.
     */
    public static final String RESETLOGINPSWD_ID_00 = "00090000";
    public static final String RESETLOGINPSWD_ID_01 = "00090001";

    /**
     * RESETLOGINPSWD_NEW: page 0011, elements 0000 and 0001.
     */
    public static final String RESETLOGINPSWD_NEW_00 = "00110000";
    public static final String RESETLOGINPSWD_NEW_01 = "00110001";

    /**
     * RESETLOGINPSWD_RESULT: page 0012; the four RESETLOGINPSWD groups together fill prefixes 0009
     * to 0012.
     */
    public static final String RESETLOGINPSWD_RESULT_00 = "00120000";
    public static final String RESETLOGINPSWD_RESULT_01 = "00120001";

    /**
     * RESETTRADEPSWD_PHONE uses 0014 and precedes RESETTRADEPSWD_ID on 0013, the same reversed
     * pairing as the login groups above.
     */
    public static final String RESETTRADEPSWD_PHONE_00 = "00140000";
    public static final String RESETTRADEPSWD_PHONE_01 = "00140001";

    /**
     * RESETTRADEPSWD_ID: page 0013, elements 0000 and 0001.
     */
    public static final String RESETTRADEPSWD_ID_00 = "00130000";
    public static final String RESETTRADEPSWD_ID_01 = "00130001";

    /**
     * RESETTRADEPSWD_NEW: page 0015, elements 0000 and 0001.
     */
    public static final String RESETTRADEPSWD_NEW_00 = "00150000";
    public static final String RESETTRADEPSWD_NEW_01 = "00150001";

    /**
     * RESETTRADEPSWD_RESULT: page 0016; the four RESETTRADEPSWD groups fill 0013 to 0016, directly
     * below the NETVLAUE prefix 0017.
     */
    public static final String RESETTRADEPSWD_RESULT_00 = "00160000";
    public static final String RESETTRADEPSWD_RESULT_01 = "00160001";



    /**
     * ENCASH: page 0039, elements 0000 to 0002.
     */
    public static final String ENCASH_00 = "00390000";
    public static final String ENCASH_01 = "00390001";
    public static final String ENCASH_02 = "00390002";

    /**
     * ENCASH_RESULT: page 0040, elements 0000 and 0001.
     */
    public static final String ENCASH_RESULT_00 = "00400000";
    public static final String ENCASH_RESULT_01 = "00400001";

    /**
     * TRADERECORD: page 0042, listed ahead of ENCASHRECORD on 0041; both groups have four codes,
     * 0000 to 0003.
     */
    public static final String TRADERECORD_00 = "00420000";
    public static final String TRADERECORD_01 = "00420001";
    public static final String TRADERECORD_02 = "00420002";
    public static final String TRADERECORD_03 = "00420003";

    /**
     * ENCASHRECORD: page 0041, elements 0000 to 0003.
     */
    public static final String ENCASHRECORD_00 = "00410000";
    public static final String ENCASHRECORD_01 = "00410001";
    public static final String ENCASHRECORD_02 = "00410002";
    public static final String ENCASHRECORD_03 = "00410003";

    /**
     * REDEEM_00 is element 0000 of page 0043.
     */
    public static final String REDEEM_00 = "00430000";

    /**
     * REDEEM_01 to REDEEM_08 are elements 0001 to 0008 of page 0043.
     */
    public static final String REDEEM_01 = "00430001";
    public static final String REDEEM_02 = "00430002";
    public static final String REDEEM_03 = "00430003";
    public static final String REDEEM_04 = "00430004";
    public static final String REDEEM_05 = "00430005";
    public static final String REDEEM_06 = "00430006";
    public static final String REDEEM_07 = "00430007";
    public static final String REDEEM_08 = "00430008";

    /**
     * REDEEM_CONFIRM: page 0044, elements 0000 and 0001.
     */
    public static final String REDEEM_CONFIRM_00 = "00440000";
    public static final String REDEEM_CONFIRM_01 = "00440001";

    /**
     * REDEEM_RESULT: page 0045, the highest prefix in the class, with elements 0000 and 0001.
     */
    public static final String REDEEM_RESULT_00 = "00450000";
    public static final String REDEEM_RESULT_01 = "00450001";
    
    

}
