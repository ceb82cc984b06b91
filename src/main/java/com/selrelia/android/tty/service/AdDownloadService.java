/*
 * Checks a remote endpoint for the current banner ad and caches its image in the "adv_data"
 * preferences. Each intent is handled on the IntentService worker thread. There the synchronous
 * client makes checkAdUpdate block until its response is processed, so imageCheck has already set
 * downImgUrl when onHandleIntent tests it. A new image is downloaded only when the advertised
 * imgId differs from the stored adv_name, and its bytes are saved as a Base64 string. One
 * BinaryResponse class serves both requests, switching on the id it was built with.
 */
package com.selrelia.android.tty.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.DisplayUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.SharedPrefUtil;
import com.selrelia.android.tty.utils.TimeUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营中心广告图片下载
 */
public class AdDownloadService extends IntentService {

    /**
     * Ids passed to BinaryResponse to choose how a response is handled.
     */
    private static final int ADV_CHECK = 0;

    private static final int DOWN_IMAGE = 1;

    private SyncHttpClient client;

    /**
     * Filled by imageCheck during checkAdUpdate and read right after it in onHandleIntent.
     */
    private String downImgUrl;

    public AdDownloadService() {
        super("AdDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        checkAdUpdate();

        if (!TextUtils.isEmpty(downImgUrl)) {
            getClient().get(downImgUrl, null, new BinaryResponse(DOWN_IMAGE));
        }
    }

    private void checkAdUpdate() {

        // The screen width and height from this map are sent along with the ad query.
        HashMap<String, Integer> map = DisplayUtil.getPhoneResolution
                (AdDownloadService.this);

        //获取paraStr
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appClient", "tty_banner");
            jsonObj.put("appVersion", HelperUtils.appVersion);
            jsonObj.put("horizontalPix", map.get("screenWidth"));
            jsonObj.put("verticalPix", map.get("screenHeight"));
            jsonObj.put("platform", "android");
            jsonObj.put("time", TimeUtil.getTimeStamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is sent as the string parameter paraStr alongside act=adv.
        RequestParams params = new RequestParams();
        params.put("act", "adv");
        params.put("paraStr", jsonObj.toString());

        // A binary handler is used here too; onSuccess turns the bytes into a String before they
        // are parsed as JSON.
        getClient().get(NetworkManager.ADVCHECK, params, new BinaryResponse(ADV_CHECK));

    }

    private class BinaryResponse extends BinaryHttpResponseHandler {

        private int excuteId;

        public BinaryResponse(int id) {
            excuteId = id;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // Only a failed image download clears adv_name; a failed ad check changes nothing.
            if (excuteId == DOWN_IMAGE) {
                new SharedPrefUtil(AdDownloadService.this, "adv_data").setSharedStr("adv_name", null);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            System.out.println("服务返回结果>>>>>>>>>>>>" + new String(responseBody));
            switch (excuteId) {
                case ADV_CHECK:
                    imageCheck(new String(responseBody));
                    break;
                case DOWN_IMAGE:

                    SharedPrefUtil helper = new SharedPrefUtil
                            (AdDownloadService.this, "adv_data");

                    // The image is kept as a Base64 string in the preferences file rather than as
                    // a separate file.
                    helper.setSharedStr("img_base64", Base64.encodeToString
                            (responseBody, Base64.DEFAULT));

                    break;
            }
        }


        private void imageCheck(String jsonStr) {

            SharedPrefUtil helper = new SharedPrefUtil
                    (AdDownloadService.this, "adv_data");

            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(jsonStr);
                // respCode must be the string "000", and only the first entry of advList is
                // considered.
                if ("000".equals(jsonObj.opt("respCode"))) {
                    JSONArray advList = jsonObj.optJSONArray("advList");
                    JSONObject jsonSub = advList != null ? advList.optJSONObject(0) : null;
                    String imgName = helper.getSharedStr("adv_name", null);

                    if (jsonSub != null && !TextUtils.isEmpty(jsonSub.optString("imgId")) &&
                            !(jsonSub.optString("imgId")).equals(imgName)) {
                        downImgUrl = jsonSub.optString("imgUrl");
                        helper.setSharedStr("click_url", jsonSub.optString("clickUrl"));
                        // adv_name is updated before the image is downloaded; a failed download
                        // clears it, so the same imgId triggers another download later.
                        helper.setSharedStr("adv_name", jsonSub.optString("imgId"));
                        helper.setSharedStr
                                ("start_date", jsonSub.optString("time_start"));
                        helper.setSharedStr
                                ("end_date", jsonSub.optString("time_end"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private SyncHttpClient getClient() {
        if (client == null) {
            // SyncHttpClient runs requests on the calling thread, which here is the IntentService
            // worker thread. 80 and 443 are the HTTP and HTTPS ports, and 20000 ms gives a
            // 20-second timeout.
            client = new SyncHttpClient(80, 443);
            client.setTimeout(20000);
        }
        return client;
    }

}
