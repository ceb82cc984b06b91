/*
 * Record of the wait-queue table holding a report's id, payload text and time. becomeSendBean
 * copies these three fields into a new send-queue record, and that record's becomeWaitBean copies
 * them back. Moving a report between queues therefore creates a new object rather than changing
 * the table of an existing one.
 */
package com.selrelia.android.tty.report;

import com.google.gson.Gson;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_WAIT_QUEUE")
public class PostBeWaitedBean {

    @Column(name = "DATA")
    protected String data;

    public String getData() {
        return data;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public PostBeWaitedBean setData(String msg) {
        this.data = msg;
        return this;
    }

    @Column(name = "TIME")
    protected long time;

    public long getTime() {
        return time;
    }

    public PostBeWaitedBean setTime(long time) {
        this.time = time;
        return this;
    }

    /**
     * The RID column is the table's id, so rid identifies the row.
     */
    @Column(name = "RID", isId = true)
    protected String rid;

    public String getRid() {
        return rid;
    }

    public PostBeWaitedBean setRid(String rid) {
        this.rid = rid;
        return this;
    }

    @Override
    public String toString() {
        String result;
        try {
            result = getClass().getSimpleName() + ": " + new Gson().toJson(this);
        } catch (Exception e) {
            result = super.toString();
        }

        return result;
    }

    public PostBeWaitedBean() {
    }

    public PostBeSendingBean becomeSendBean() {
        PostBeSendingBean result = new PostBeSendingBean();
        result.setRid(rid);
        result.setData(data);
        result.setTime(time);
        return result;
    }
}
