/*
 * Queues report events in a local SQLite database and uploads them in batches over HTTP. Events
 * enter through send, which first tries a single GET, or through push, which stores them in a
 * waiting table. When the waiting count reaches the configured threshold, or on flush, every
 * waiting row moves to a sending table and is posted in chunks. Each chunk is copied into
 * SharedPreferences before its rows are deleted, so a chunk lost with the process is restored by
 * init on the next start. Settings must be filled in through getSetting before init, and the other
 * calls depend on init having succeeded.
 */
package com.selrelia.android.tty.report;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 数据上报
 * <p><li/>SQLite数据库【POSTBE】持久化上报数据；
 * <p><li/>临时发送数据单独保存到SP中防止丢失；
 */
public class Postbe3 {

    public static final String POSTBE_DB_NAME = "POSTBE";

    public static final int POSTBE_DB_VERSION = 1;

    /**
     * The constructor is private, so all callers share this one instance with its tables,
     * preferences and lock.
     */
    public static final Postbe3 instance = new Postbe3();


    /**
     * Set only at the end of a successful init; send does nothing until it is true.
     */
    private boolean isInited = false;

    private final PostBeSetting setting = new PostBeSetting();

    /**
     * Guards table saves, deletes and counts, so a row written by push cannot fall between a read
     * and a bulk delete in transferWaitToSend. It is separate from the instance monitor because
     * the HTTP callbacks touch the tables outside the synchronized methods.
     */
    private final byte[] lock = new byte[0];

    /**
     * Built once in init and passed to x.getDb on every access, so each method reaches the same
     * POSTBE database in the app's files directory.
     */
    private DbManager.DaoConfig daoConfig;

    private SharedPreferences sp;

    private Postbe3() {
    }

    public PostBeSetting getSetting() {
        return setting;
    }


    public void init(Application appContext) {
        if (isInited) {
            Log.w("REPORT-POSTBE", "Invalid processing！PostBe has inited.");
            return;
        }
        // A missing request URL leaves the module uninitialized instead of failing, so a later
        // init can still succeed once the setting is filled.
        if (TextUtils.isEmpty(setting.requestUrl)) {
            Log.w("REPORT-POSTBE", "Setting is not done...");
            return;
        }

        // 初始化xUtil和DB配置
        x.Ext.init(appContext);
        x.Ext.setDebug(false);
        daoConfig = new DbManager.DaoConfig()
                .setDbName(POSTBE_DB_NAME)
                .setDbVersion(POSTBE_DB_VERSION)
                .setDbDir(appContext.getFilesDir())
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        Log.d("REPORT-POSTBE", "DataBase onUpgrade, oldVersion<" + oldVersion + ">, newVersion<" + newVersion + ">");
                    }
                });

        // 初始化DB
        x.getDb(daoConfig);

        // Must be assigned before fixErrorSendingData, which reads and rewrites the temporary
        // chunks stored here.
        sp = appContext.getSharedPreferences("MODULE_POSTBE", Context.MODE_PRIVATE);

        // Restores chunks left over from a run that stopped while an upload was in flight.
        fixErrorSendingData();

        // 完成初始化
        isInited = true;

    }

    /**
     * 发送单条 GET 数据
     */
    public void send(final PostBeData data) {
        if (!isInited) {
            Log.w("REPORT-POSTBE", "Init is not done...");
            return;
        }
        if (data == null) {
            Log.w("REPORT-POSTBE", "no postbe data...");
            return;
        }

        RequestParams params = new RequestParams(setting.requestUrl);
        // The request parameters come from the map that checkValue builds from the configured
        // blocks and key.
        for (Map.Entry<String, String> ele : data.checkValue(setting.checkValueBlocks, setting.checkValueKey).entrySet()) {
            params.addBodyParameter(ele.getKey(), ele.getValue());
        }
        // A failed or cancelled single send is not retried directly. push stores it instead, which
        // may in turn start a batch upload once the threshold is met.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("REPORT-POSTBE", "send onSuccess >>> " + result);
                Log.d("REPORT-POSTBE", "send on >>> " + data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("REPORT-POSTBE", "send onError >>> " + ex.getMessage());
                /*
                遇到发送失败将数据入库等待重新发送。
                */
                push(data);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("REPORT-POSTBE", "send onCancelled >>> " + cex.getMessage());
                /*
                遇到发送取消将数据入库等待重新发送。
                */
                push(data);
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * 埋点事件推送
     * 执行到该方法后，将数据入库并判断数据库中的等待发送数据量；
     */
    public synchronized void push(PostBeData data) {
        // 将等待发送的数据入等待表
        Log.d("REPORT-POSTBE", "Push A Postbe Event: " + data.toString());

        DbManager dbManager = x.getDb(daoConfig);

        try {
            // Each waiting row holds the id from createId, the event time and the whole event
            // serialized by Gson. That JSON string is what the batch upload later sends.
            PostBeWaitedBean bean = new PostBeWaitedBean().setRid(data.createId()).setTime(data.getDataTime()).setData(new Gson().toJson(data));
            // 数据库是单纯的生产者消费者模型，所以只需要在保存或删除的时候加锁即可。
            synchronized (lock) {
                dbManager.save(bean);
            }
            // 判断等待队列的数量是否已经达到设定数量，如果达到，将数据搬运到发送池。
            if (setting.maxWaitCount <= getRecordCount(PostBeWaitedBean.class)) {
                // For example, with maxWaitCount 10 the tenth stored event meets the threshold, so
                // all ten rows move to the sending table and are uploaded. A DbException from any
                // step is only logged.
                Log.d("REPORT-POSTBE", "Waited Queue Start Sending...");
                transferWaitToSend();
                // 发送队列
                flushSendingQueue();
            }
        } catch (DbException e) {
            Log.d("REPORT-POSTBE", "push failed >>> " + e.getMessage());
        }

    }

    /**
     * 手动Flush
     * 将待发集合转到发送集合，再从发送集合中查询池大小数据进行发送
     */
    public synchronized void flush() {
        // Runs the same transfer and upload as a full waiting queue, whatever the count. Rows
        // already in the sending table are uploaded as well.
        try {
            transferWaitToSend();
            flushSendingQueue();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送队列
     */
    private synchronized void flushSendingQueue() throws DbException {
        // 获取DB
        DbManager dbManager = x.getDb(daoConfig);
        // 检测是否存在待发数据，如果没有立即返回
        List<PostBeSendingBean> records = dbManager.selector(PostBeSendingBean.class).limit(setting.packageCount).orderBy("RID").findAll();
        // Rows are taken in RID order, at most packageCount per request. For example, 45 sending
        // rows with packageCount 20 go out as requests of 20, 20 and 5, each started from
        // onFinished of the one before.
        if (records == null || records.size() == 0) return;

        // 在从DB中删除前保存临时数据，如果发送失败从临时数据中恢复。
        synchronized (lock) {
            // The chunk is written to SharedPreferences before its rows are deleted, so there is
            // no moment when the rows exist in neither place.
            saveSendingTemp(records);
            for (PostBeSendingBean bean : records) dbManager.delete(bean);
        }

        // 初始化请求参数
        RequestParams params = new RequestParams(setting.requestUrl);
        String[] datas = new String[records.size()];
        for (int i = 0; i < datas.length; i++) {
            datas[i] = records.get(i).getData();
        }
        // The request carries one parameter: a JSON array whose elements are the stored event JSON
        // strings, so each event is JSON nested as a string inside the array.
        params.addBodyParameter("data_array", new Gson().toJson(datas));

        // 发送列表请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("REPORT-POSTBE", "send onSuccess >>> " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("REPORT-POSTBE", "send onError >>> " + ex.getMessage());
                try {
                    // Failed rows go back to the waiting table rather than the sending table, so
                    // the loop in checkRemainedSending does not resend them at once. They wait for
                    // the next threshold or flush.
                    transferSendToWait(records);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("REPORT-POSTBE", "send onCancelled >>> " + cex.getMessage());
                try {
                    transferSendToWait(records);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                // 发送结束后删除临时数据
                removeSendingTemp(records);
                try {
                    // Continues the loop started by flushSendingQueue until the sending table is
                    // empty.
                    checkRemainedSending();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 判断发送集合是否存在剩余数据，如果存在递归发送。
     */
    private void checkRemainedSending() throws DbException {
        // 结果检查
        Log.d("REPORT-POSTBE", "count after send: [sending]" + getRecordCount(PostBeSendingBean.class) + " ; [waiting]" + getRecordCount(PostBeWaitedBean.class) + " ;");
        // 查看发送记录中是否还存在数据，如果存在则继续发送
        if (getRecordCount(PostBeSendingBean.class) != 0) flushSendingQueue();
    }

    /**
     * 获取某表的记录数
     */
    private int getRecordCount(Class tableEntity) throws DbException {
        // Stays -1 when no class is given. Callers compare the count against maxWaitCount or zero.
        int result = -1;
        if (tableEntity != null) {
            Table table = (Table) tableEntity.getAnnotation(Table.class);
            synchronized (lock) {
                DbManager dbManager = x.getDb(daoConfig);
                // The table name is read from the entity's @Table annotation. COUNT(*) always
                // yields one row, so the cursor can be read at position 0 directly.
                Cursor cursor = dbManager.execQuery("SELECT COUNT(*) FROM " + table.name());
                cursor.moveToFirst();
                result = cursor.getInt(0);
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 将等待集合的数据全部进行转移
     */
    private void transferWaitToSend() throws DbException {
        final DbManager dbManager = x.getDb(daoConfig);
        // 数据库是单纯的生产者消费者模型，所以只需要在保存或删除的时候加锁即可。
        synchronized (lock) {
            // All waiting rows are copied into the sending table and then the waiting table is
            // emptied in one delete. This happens inside one lock, so a concurrent save cannot be
            // lost between the read and the delete.
            List<PostBeWaitedBean> result = dbManager.findAll(PostBeWaitedBean.class);
            // No waiting table yet (nothing was ever queued): nothing to transfer.
            if (result == null) return;
            for (PostBeWaitedBean bean : result) {
                dbManager.save(bean.becomeSendBean());
            }
            dbManager.delete(PostBeWaitedBean.class);
            Log.d("REPORT-POSTBE", "transfer records : " + result.size());
        }
    }

    /**
     * 将发送集合的数据转移回等待集合
     */
    private void transferSendToWait(final List<PostBeSendingBean> transferRecords) throws DbException {
        final DbManager dbManager = x.getDb(daoConfig);

        // 数据库是单纯的生产者消费者模型，所以只需要在保存或删除的时候加锁即可。
        synchronized (lock) {
            for (PostBeSendingBean bean : transferRecords) {
                try {
                    // A row that fails to save is logged with the full contents of both tables and
                    // skipped; the remaining rows are still moved.
                    dbManager.save(bean.becomeWaitBean());
                } catch (Exception e) {
                    Log.e("test", "⬇⬇⬇ transfer bean start : " + bean + " ⬇⬇⬇");
                    for (PostBeSendingBean b : dbManager.findAll(PostBeSendingBean.class)) {
                        Log.e("test", "   In SENDING Queue >> " + b);
                    }
                    for (PostBeWaitedBean b : dbManager.findAll(PostBeWaitedBean.class)) {
                        Log.e("test", "   In WAITING Queue >> " + b);
                    }
                    Log.e("test", "⬆⬆ transfer bean finish ⬆⬆");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送中的临时数据保存在SP中；
     * 在模块被再次加载后，将这些临时数据重新保存到数据库中。
     */
    private void fixErrorSendingData() {
        // Each entry in this set is the key suffix of one chunk stored under "sendingTemp_" plus
        // that key.
        Set<String> tempKeys = sp.getStringSet("sendingTemp", new HashSet<String>());
        // 如果不为0说明存在未完成持久化的数据
        if (tempKeys.size() != 0) {
            for (String key : tempKeys) {
                String tempDataString = sp.getString("sendingTemp_" + key, "");
                Log.d("REPORT-POSTBE", "Fix sending error data ：" + tempDataString);
                // 存在未保存到数据库的集合就先保存到数据库中，然后删除这些临时数据。
                try {
                    List<PostBeSendingBean> tempDataList = new Gson().fromJson(tempDataString, new TypeToken<List<PostBeSendingBean>>() {
                    }.getType());
                    // The JSON is parsed as sending beans, so restored rows go into the sending
                    // table and are uploaded by the next flush or threshold transfer. A chunk that
                    // fails to parse or save keeps its entry and is tried again on the next init.
                    x.getDb(daoConfig).save(tempDataList);
                    // The entry is removed under its stored key: the beans do not override
                    // hashCode, so the list parsed here would hash to another key.
                    Set<String> indexSet = new HashSet<String>(sp.getStringSet("sendingTemp", new HashSet<String>()));
                    indexSet.remove(key);
                    sp.edit().remove("sendingTemp_" + key).putStringSet("sendingTemp", indexSet).commit();
                } catch (DbException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 保存数据到SP中作为临时数据
     */
    private void saveSendingTemp(List<PostBeSendingBean> tempDataList) {
        if (tempDataList == null || tempDataList.size() == 0) return;
        SharedPreferences.Editor editor = sp.edit();
        // The key is the list's hashCode, which the List contract computes from its elements.
        // removeSendingTemp therefore finds the entry only when it is given the same elements.
        int dataIndex = tempDataList.hashCode();
        Log.d("REPORT-POSTBE", "Save Temp Data [" + dataIndex + "]: >>> " + tempDataList);
        // 保存数据
        editor.putString("sendingTemp_" + dataIndex, new Gson().toJson(tempDataList));
        // 保存主键集合用于遍历
        Set<String> indexSet = sp.getStringSet("sendingTemp", new HashSet<String>());
        indexSet.add("" + dataIndex);
        editor.putStringSet("sendingTemp", indexSet);
        // 提交
        editor.commit();
    }

    /**
     * 移除SP中的临时数据
     */
    private void removeSendingTemp(List<PostBeSendingBean> tempDataList) {
        if (tempDataList == null || tempDataList.size() == 0) return;
        SharedPreferences.Editor editor = sp.edit();
        int dataIndex = tempDataList.hashCode();
        Log.d("REPORT-POSTBE", "Remove Error Temp Data [" + dataIndex + "]: >>> " + (sp.contains("sendingTemp_" + dataIndex) ? "success!" : "failed"));
        // 移除数据
        editor.remove("sendingTemp_" + dataIndex);
        // 移除主键
        Set<String> indexSet = sp.getStringSet("sendingTemp", new HashSet<String>());
        indexSet.remove("" + dataIndex);
        // When the last chunk is removed, the index key is dropped entirely instead of storing an
        // empty set.
        if (indexSet.size() == 0) editor.remove("sendingTemp");
        else editor.putStringSet("sendingTemp", indexSet);
        // 提交
        editor.commit();
    }
}
