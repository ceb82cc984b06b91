/*
 * Routes one request's outcome either to a DataExchange callback or to two handlers as an error
 * text. The request number set by setNetNumber is logged and echoed back on success. fail messages
 * the UI handler first, then the base handler. onFinish clears the shared HelperUtils.httptag
 * after every request, whether it succeeded or failed.
 */
package com.selrelia.android.tty.httpresponse;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selrelia.android.tty.core.PnrLog;
import com.selrelia.android.tty.utils.HelperUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 网络请求返回处理.
 * <p>
 * 回调在创建它的线程(界面线程)上执行. 返回的JSON对象按顶层key转成
 * HashMap&lt;String,String&gt;(数组、对象保留为JSON文本), 交给 DataExchange.onExchange.
 * </p>
 * <p>
 * 失败时不调用 onExchange: return_code 存在且不为"0"(取 return_message)、网络出错、返回不是JSON,
 * 都向界面的 handler 发 what=1, obj=提示文字; 并向"Base" handler 发同样的消息,
 * 由基类关闭进度框并调用 httpError()/reqError() (BaseActivity 还提示该文字).
 * </p>
 */
public class HttpResponse extends AsyncHttpResponseHandler {

    /** 请求失败, obj 为提示文字 */
    public static final int MSG_FAIL = 1;

    private Handler baseHandler;
    private Handler uiHandler;
    private DataExchange dataExchange;
    /**
     * The number is 0 unless setNetNumber is called before the request completes.
     */
    private int netNumber;

    public HttpResponse(Handler baseHandler, Handler uiHandler,
                        DataExchange dataExchange) {
        super();
        this.baseHandler = baseHandler;
        this.uiHandler = uiHandler;
        this.dataExchange = dataExchange;
    }

    /**
     * 请求编号, 原样交给 onExchange
     */
    public void setNetNumber(int netNumber) {
        this.netNumber = netNumber;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String body = "";
        try {
            if (responseBody != null) {
                // An empty body remains an empty string, which fails JSON parsing and is reported
                // as a parse failure.
                body = new String(responseBody, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            body = new String(responseBody);
        }
        PnrLog.d("HTTP", "response " + netNumber + ": " + body);
        HashMap<String, String> map;
        try {
            map = parseJson(body);
        } catch (JSONException e) {
            fail("数据解析失败，请稍后重试");
            return;
        }
        String returnCode = map.get("return_code");
        // A missing return_code counts as success. Any other value reports its message; for
        // example, code 1001 with no message gives 请求失败(1001).
        if (returnCode != null && !"0".equals(returnCode)) {
            String message = map.get("return_message");
            fail(TextUtils.isEmpty(message) ? "请求失败(" + returnCode + ")" : message);
            return;
        }
        // Without a DataExchange, a successful response is dropped.
        if (dataExchange != null) {
            dataExchange.onExchange(map, netNumber);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
        PnrLog.d("HTTP", "request " + netNumber + " failed: " + statusCode + " " + error);
        // Status codes of 400 and above are reported as server busy, and all lower codes as a
        // connection failure.
        if (statusCode >= 400) {
            fail("服务器繁忙，请稍后重试");
        } else {
            fail("网络连接失败，请检查网络后重试");
        }
    }

    @Override
    public void onFinish() {
        HelperUtils.httptag = 0;
    }

    private void fail(String message) {
        // Each handler obtains its own Message, because one Message cannot be queued on two
        // handlers.
        send(uiHandler, message);
        send(baseHandler, message);
    }

    private void send(Handler handler, String message) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_FAIL, message);
            handler.sendMessage(msg);
        }
    }

    /**
     * JSON对象的顶层key转为map, 值一律为字符串
     */
    private static HashMap<String, String> parseJson(String body) throws JSONException {
        // Surrounding whitespace is tolerated. A top-level array or non-JSON text throws, and the
        // caller reports that as a parse failure.
        JSONObject json = new JSONObject(body.trim());
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested arrays and objects become their JSON text, and a JSON null becomes the string
            // "null".
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }

    /**
     * 请求数据交换: 成功返回的数据和请求编号
     */
    public interface DataExchange {
        void onExchange(HashMap<String, String> json, int netNumber);
    }
}
