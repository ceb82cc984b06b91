/*
 * Record of the send-queue table with the wait record's fields; becomeWaitBean copies rid, data
 * and time into a new wait record.
 */
package com.selrelia.android.tty.report;

import org.xutils.db.annotation.Table;

@Table(name = "T_SEND_QUEUE")
public class PostBeSendingBean extends PostBeWaitedBean {

    public PostBeWaitedBean becomeWaitBean() {
        PostBeWaitedBean result = new PostBeWaitedBean();
        result.setRid(rid);
        result.setData(data);
        result.setTime(time);
        return result;
    }

    @Override
    public PostBeSendingBean becomeSendBean() {
        return this;
    }
}
