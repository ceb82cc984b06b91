package com.selrelia.android.tty.utils;

import com.selrelia.android.tty.activity.R;

/**
 * 银行编号 → 银行图标
 */
public class BankIconUtil {

    /**
     * 银行编号 01..16 依次对应的图标
     */
    private static final int[] BANK_ICONS = new int[]{
            R.drawable.bank_gongshang,  // 01 工商银行
            R.drawable.bank_guangda,    // 02 光大银行
            R.drawable.bank_guangfa,    // 03 广发银行
            R.drawable.bank_huaxia,     // 04 华夏银行
            R.drawable.bank_jianshe,    // 05 建设银行
            R.drawable.bank_jiaotong,   // 06 交通银行
            R.drawable.bank_minsheng,   // 07 民生银行
            R.drawable.bank_nongye,     // 08 农业银行
            R.drawable.bank_pingan,     // 09 平安银行
            R.drawable.bank_pufa,       // 10 浦发银行
            R.drawable.bank_shanghai,   // 11 上海银行
            R.drawable.bank_xingye,     // 12 兴业银行
            R.drawable.bank_youzheng,   // 13 邮政储蓄银行
            R.drawable.bank_zhaoshang,  // 14 招商银行
            R.drawable.bank_zhongguo,   // 15 中国银行
            R.drawable.bank_zhongxin    // 16 中信银行
    };

    /**
     * @param bankId 银行编号 "01".."16"
     * @return 图标资源id, 未知编号返回0(不显示图标)
     */
    public static int getBankIcon(String bankId) {
        try {
            // Leading zeros and surrounding spaces are accepted: " 01 " → index 0 → the first
            // icon.
            int index = Integer.parseInt(bankId.trim()) - 1;
            // "00" and anything above "16" fall through to 0.
            if (index >= 0 && index < BANK_ICONS.length) {
                return BANK_ICONS[index];
            }
        } catch (Exception e) {
            // 编号为空或不是数字
        }
        // A null bankId throws inside the try and also ends here, because the catch takes any
        // Exception. Callers must treat 0 as "no icon".
        return 0;
    }
}
