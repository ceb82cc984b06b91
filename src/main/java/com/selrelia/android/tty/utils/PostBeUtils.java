/*
 * Builds analytics events and hands them to Postbe3 for sending. Each send stamps the user id, a
 * fixed client tag, a session id and the customer id, then copies caller-supplied key/value pairs.
 * The session id and the time of the last call are static state shared by every caller. Because
 * send calls getSessionid, each event also restarts the 30-minute session window.
 */
package com.selrelia.android.tty.utils;

import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.core.PnrLog;
import com.selrelia.android.tty.report.PostBeData;
import com.selrelia.android.tty.report.Postbe3;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class PostBeUtils {
	private static String sessionid;
	private static long lastTime;
	public final static boolean isSingle = true;

	/**
	 * Example: calls at 10:00 and 10:25 share one id, and a call at 11:00 gets a new UUID because
	 * it comes 35 minutes after the last call. lastTime is updated on every call, so the window is
	 * measured from the previous call, not from when the id was created.
	 */
	public static String getSessionid(){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		long currentTime = new Date().getTime();
		if (!isSingle || lastTime==0) {
			sessionid = UUID.randomUUID().toString();
		}else {
			// substring(8) of a "yyyy-MM-dd" string is the two-digit day of the month, so only
			// that part of the two dates is compared.
			if (!df.format(lastTime).substring(8).equals(df.format(currentTime).substring(8)) 
					|| currentTime - lastTime > 30*60*1000) {
				sessionid = UUID.randomUUID().toString();
			}
		}
		lastTime = currentTime;
		return sessionid;
	}

	public static void send(String functionId){
		send(functionId, null, null);
	}
	
	public static void send(String functionId, String[][] extra){
		send(functionId, null, extra);
	}
	
	public static void send(String functionId, String[][] data, String[][] extra){
		PostBeData sendData = new PostBeData(MyApplication.getInstance(), functionId);
		sendData.put("uid", HelperUtils.getInstance().getUid());
		sendData.put("app_client", "tty_client");
		try {
			// Each row is read as {key, value}. A row with fewer than two entries throws, which is
			// logged here and stops the copying, so later rows are dropped.
			if (data != null && data.length>0) {
				for (String[] keyValueItem : data) {
					sendData.put(keyValueItem[0], keyValueItem[1]);
				}
			}
		} catch (Exception e) {
			PnrLog.e("POSTBE", "send data unvalided. >>> "+new Gson().toJson(data));
		}
		sendData.putExtra("str_array", "session_id", getSessionid());
		sendData.putExtra("str_array", "usrCustId", 
				PersonInfo.getInstance().getUsrCustId() == null ? "" : PersonInfo.getInstance().getUsrCustId());
		try {
			if (extra != null && extra.length>0) {
				// Extra pairs go both into the top-level fields and into the str_array extra.
				for (String[] keyValueItem : extra) {
					sendData.put(keyValueItem[0], keyValueItem[1]);
					sendData.putExtra("str_array",keyValueItem[0], keyValueItem[1]);
				}
			}
		} catch (Exception e) {
			PnrLog.e("POSTBE", "send extra data unvalided. >>> "+new Gson().toJson(extra));
		}
		Postbe3.instance.send(sendData);
	}
	
	public static void send(PostBeData data){
		Postbe3.instance.send(data);
	}
}
