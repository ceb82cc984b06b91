/*
 * Produces and stores the device uid. getRandomUid builds one locally, and getNetUid requests one
 * from the server asynchronously, so it returns before any response arrives and the result reaches
 * the handlers passed in. saveUid writes a uid both into HelperUtils' in-memory state and to
 * SharedPreferences under the key "uid".
 */
package com.selrelia.android.tty.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selrelia.android.tty.httpfactory.HttpClientFactory;
import com.selrelia.android.tty.httpresponse.HttpResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Random;

public class Uid {

	/**
	 * getRandomUid
	 * <p>
	 * 
	 * 生成以9开头、后接当前毫秒时间和8位随机数字的uid
	 * 
	 * </p>
	 */
	public static String getRandomUid() {

		StringBuffer str = new StringBuffer();
		// The result is "9", then the current millisecond clock, then 8 random decimal digits;
		// chr[k] is simply the digit k.
		str.append("9");
		str.append(System.currentTimeMillis());
		char[] chr = new char[10];
		chr[0] = '0';
		chr[1] = '1';
		chr[2] = '2';
		chr[3] = '3';
		chr[4] = '4';
		chr[5] = '5';
		chr[6] = '6';
		chr[7] = '7';
		chr[8] = '8';
		chr[9] = '9';
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			str.append(chr[random.nextInt(10)]);
		}
		return str.toString();
	}

	/**
	 * saveUid
	 * <p>
	 * 
	 * 持久化存储本地uid
	 * 
	 * </p>
	 */
	public static void saveUid(String uid, SharedPreferences shpf) {

		// A null uid is ignored, leaving both the in-memory and stored values unchanged; commit
		// writes to storage synchronously.
		if (uid != null) {
			HelperUtils.getInstance().setUid(uid);
			SharedPreferences.Editor edit = shpf.edit();
			edit.putString("uid", uid);
			edit.commit();
		}
	}

	/**
	 * getNetUid
	 * <p>
	 * 
	 * 从服务端获取uid
	 * 
	 * </p>
	 */
	public static void getNetUid(Context context, HttpResponse.DataExchange exchange,
			String url, String httpMethod, Handler baseHandler,
			Handler handlerUi, int netNumber) {

		HelperUtils.httptag = 1;
		RequestParams params = new RequestParams();
		params.put("act", "get_uid");
		params.put("key", "YOUR_UID_KEY");
		params.put("mac_id", HelperUtils.getInstance().getMacAddress());// 获取mac地址

		AsyncHttpClient client = MyApplication.getInstance()
				.getHttpClient(20000);
		// The factory-built handler receives the response and routes it through the two handlers
		// and the exchange.
		HttpResponse handler = HttpClientFactory.getInstance()
				.creatResponseHandler(baseHandler, handlerUi, exchange);
		handler.setNetNumber(netNumber);
		// The method name is matched case-insensitively, and any value other than post or get
		// sends no request.
		if (httpMethod.equalsIgnoreCase("post")) {

			client.post(context, url, params, handler);
		} else if (httpMethod.equalsIgnoreCase("get")) {

			client.get(context, url, params, handler);
		}
	}
}
