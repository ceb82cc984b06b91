/*
 * Builds a placeholder recommendation entry from the local fund database. Each call opens a DbDao
 * and queries the fund list ordered on the half_year_rose column, descending. It takes the i-th
 * row and formats its fields through FormatUtil into a CommendFundEntity.
 */
package com.selrelia.android.tty.utils;

import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundAllInfo;
import com.selrelia.android.tty.entity.CommendFundEntity;

import java.util.List;

/**
 * 没有推荐基金缓存(首次启动或离线)时的占位推荐: 取本地基金库中近六月涨幅靠前的可售基金.
 */
public class FakeDataUtil {

    /**
     * @param i 第几条(0..4)
     * @return 第 i 条占位推荐; 本地库里不够时各项显示 "--"
     */
    public static CommendFundEntity createFakeData(int i) {
        CommendFundEntity entity = new CommendFundEntity();
        FundAllInfo info = null;
        // A new DAO is opened per call and closed in the finally block even when the query throws;
        // filling five entries runs the query five times.
        DbDao dao = new DbDao(MyApplication.getInstance(), ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
        try {
            List<FundAllInfo> list = dao.queryAllFund("half_year_rose", "DESC", null, null);
            // An index outside the result, including a negative one, falls through to the
            // placeholder branch.
            if (i >= 0 && i < list.size()) {
                info = list.get(i);
            }
        } finally {
            dao.close();
        }
        if (info == null) {
            entity.setFund_alias("--");
            // Code, type, date and net worth stay empty, while the displayed text fields read
            // "--".
            entity.setFund_code("");
            entity.setFund_type("");
            entity.setDate("");
            entity.setNet_worth("");
            entity.setSix_month("--");
            entity.setThree_month("--");
            entity.setWeek_rose("--");
            entity.setOne_of_ten_thousand_income("--");
            return entity;
        }
        entity.setFund_alias(info.getFund_alias());
        entity.setFund_code(info.getFund_code());
        entity.setFund_type(info.getFund_type());
        entity.setDate(FormatUtil.DateDiv("" + info.getDate()));
        entity.setNet_worth(FormatUtil.getFloatFour(info.getNet_worth()));
        // Rates are rounded half up to two decimals and get a "%" suffix, so a value printing as
        // 12.345 becomes "12.35%".
        entity.setSix_month(FormatUtil.StringFormatWith2Decimal("" + info.getHalf_year_rose()) + "%");
        entity.setThree_month(FormatUtil.StringFormatWith2Decimal("" + info.getQuater_rose()) + "%");
        entity.setWeek_rose(FormatUtil.StringFormatWith2Decimal("" + info.getWeek_rose()) + "%");
        entity.setOne_of_ten_thousand_income(FormatUtil.getFloatFour(info.getOne_of_ten_thousand_income()));
        return entity;
    }
}
