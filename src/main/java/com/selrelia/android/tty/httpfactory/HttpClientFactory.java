/*
 * Single entry point for sending HTTP requests through the AsyncHttpClient that MyApplication
 * supplies for a given timeout. It also builds request strings and order identifiers. Callers wrap
 * their handlers with creatResponseHandler and pass the result to a send overload. The String
 * overload sends a form body or a query string, and the RequestParams overload lets the library
 * encode the parameters. Order ids use a process-wide counter that nextSeq advances under the
 * class lock.
 */
package com.selrelia.android.tty.httpfactory;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selrelia.android.tty.httpresponse.HttpResponse;
import com.selrelia.android.tty.utils.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 网络返回处理的工厂
 */
public class HttpClientFactory {

    private static HttpClientFactory instance;

    private HttpClientFactory() {
    }

    /**
     * The instance is created lazily under the class lock, so concurrent first calls still share
     * one instance.
     */
    public static synchronized HttpClientFactory getInstance() {
        if (instance == null) {
            instance = new HttpClientFactory();
        }
        return instance;
    }

    /**
     * @param baseHandler  基类的handler: 失败时关闭进度框、调用出错回调
     * @param handler      界面自己的handler: 失败时收到 what=1, obj=提示文字
     * @param dataExchange 成功时接收数据
     */
    public HttpResponse creatResponseHandler(Handler baseHandler, Handler handler,
                                             HttpResponse.DataExchange dataExchange) {
        return new HttpResponse(baseHandler, handler, dataExchange);
    }

    /**
     * 数据接口请求: 参数为拼好的串(可为 null); post 时作为表单正文发送, get 时拼在地址后
     */
    public void send(Context context, String url, String params, String httpMethod,
                     int timeout, HttpResponse response) {
        AsyncHttpClient client = MyApplication.getInstance().getHttpClient(timeout);
        // Any method other than a case-insensitive get is sent as POST, null included.
        if ("get".equalsIgnoreCase(httpMethod)) {
            // A null or empty params string adds no question mark. Any params must already be
            // encoded, for example by joinParams.
            client.get(context, TextUtils.isEmpty(params) ? url : url + "?" + params, response);
        } else {
            ByteArrayEntity entity = null;
            try {
                // A null params string posts an empty body. If the UTF-8 conversion fails, the
                // post is made with a null entity.
                entity = new ByteArrayEntity((params == null ? "" : params).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The content type is given explicitly because the body is raw bytes.
            client.post(context, url, entity, "application/x-www-form-urlencoded", response);
        }
    }

    /**
     * 交易网关请求: 参数为 RequestParams
     */
    public void send(Context context, String url, RequestParams params, String httpMethod,
                     int timeout, HttpResponse response) {
        AsyncHttpClient client = MyApplication.getInstance().getHttpClient(timeout);
        if ("get".equalsIgnoreCase(httpMethod)) {
            client.get(context, url, params, response);
        } else {
            client.post(context, url, params, response);
        }
    }

    /**
     * 拼请求串 "k1=v1&k2=v2", 值按UTF-8做URL编码
     */
    public static String joinParams(String[][] keyValues) {
        // Keys are appended unencoded and null values become empty. Each inner array needs two
        // elements; for example, {"a","1 2"},{"b",null} gives a=1+2&b=.
        StringBuilder sb = new StringBuilder();
        for (String[] kv : keyValues) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(kv[0]).append("=");
            try {
                sb.append(URLEncoder.encode(kv[1] == null ? "" : kv[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(kv[1]);
            }
        }
        return sb.toString();
    }

    /**
     * 订单日期 yyyyMMdd
     */
    public static String getPayUrlDate() {
        // The date is formatted in the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * 订单号: yyyyMMddHHmmss + 6位序号, 每次请求不同
     */
    public static String createMerSeqId() {
        // The result has 20 digits: 14 for the timestamp plus 6 for the sequence. Ids made within
        // the same second differ only by the sequence.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + nextSeq();
    }

    /**
     * The counter starts at a random point, so separate process runs are unlikely to repeat the
     * same suffix within one second.
     */
    private static int seq = new Random().nextInt(1000000);

    private static synchronized String nextSeq() {
        // The counter wraps to 0 after 999999 and is zero-padded: 42 becomes 000042.
        seq = (seq + 1) % 1000000;
        return String.format(Locale.US, "%06d", seq);
    }
}
