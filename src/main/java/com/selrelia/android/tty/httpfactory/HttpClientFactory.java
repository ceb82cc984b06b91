package com.selrelia.android.tty.httpfactory;

import android.os.Handler;

import com.selrelia.android.tty.httpresponse.HttpResponse;

/**
 * 网络返回处理的工厂
 */
public class HttpClientFactory {

    private static HttpClientFactory instance;

    private HttpClientFactory() {
    }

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
}
