/*
 * Serves as the base of the app's screens. It records the screen size and sends HTTP requests
 * through HttpClientFactory, with this screen as the receiver that onExchange is called on.
 * Failures go to a weakly held handler that closes the progress dialog, toasts the message and
 * calls httpError. It also owns one reusable progress dialog and one toast, builds alert dialogs
 * whose buttons call dialogOK or dialogCancel with an index, and forwards event tracking to
 * PostBeUtils. Subclasses must call super.onCreate before any request, since that sets _activity
 * and _handler.
 */
package com.selrelia.android.tty.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.httpfactory.HttpClientFactory;
import com.selrelia.android.tty.httpresponse.HttpResponse;
import com.selrelia.android.tty.myinterface.IDialogDelegate;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.PostBeUtils;
import com.selrelia.android.tty.utils.TypefaceUtil;
import com.loopj.android.http.RequestParams;


import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 界面基类: 网络请求、进度框、提示框、埋点.
 */
public class BaseActivity extends FragmentActivity implements HttpResponse.DataExchange,
        IDialogDelegate {

    /** 屏幕宽高(像素): [0] 宽, [1] 高 */
    public static int[] phoneXY = new int[2];

    /**
     * Set to this in onCreate and used as the context for every request; it is null until onCreate
     * runs.
     */
    protected Activity _activity;
    /** 请求失败时关闭进度框, 提示失败消息(return_message), 调用 httpError() */
    protected Handler _handler;
    /** 最近一次请求返回的数据 */
    protected HashMap<String, String> _jsonData;

    /**
     * Created on the first dialogRemind and reused after that, so a screen has at most one
     * progress dialog.
     */
    private ProgressDialog progressDialog;
    /** 本界面最近一次的提示; 新提示替换它, 界面和基类先后提示同一失败消息时只显示一次 */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        // The handler holds the activity only through a WeakReference, so a pending failure
        // message does not keep a closed screen in memory.
        _handler = new BaseHandler(this);
        // phoneXY is static, so every screen's onCreate overwrites it with the current display
        // size; after a rotation, for example, width and height swap.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        phoneXY[0] = dm.widthPixels;
        phoneXY[1] = dm.heightPixels;
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a still-showing dialog from outliving its
        // window.
        dialogDismiss();
        super.onDestroy();
    }

    /**
     * 请求成功返回; 子类按请求编号处理
     */
    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        // Only stores the last reply; subclasses override this, and _jsonData stays stale unless
        // the override calls super.
        _jsonData = jsonData;
    }

    /**
     * 请求失败(网络错误或 return_code 不为"0")时调用, 进度框已关闭
     */
    void httpError() {
        MyApplication.getInstance().println(getClass().getSimpleName() + " httpError");
    }

    /**
     * 交易网关请求: 参数为 RequestParams, 结果交给 onExchange(map, netNumber);
     * 失败时 handler 收到 what=1, obj=提示文字.
     *
     * @param httpMethod "post" 或 "get"
     * @param timeout    超时(毫秒)
     */
    public void sendAsyncHttpRequestPayUrl(String url, RequestParams params,
                                           String httpMethod, Handler handler, int netNumber, int timeout) {
        // The same netNumber comes back in onExchange, which is how one screen tells several
        // replies apart.
        HttpClientFactory.getInstance().send(_activity, url, params, httpMethod, timeout,
                createResponse(handler, netNumber));
    }

    /**
     * 数据接口请求: 参数为 getHttpStringNewHttp 拼好的串(可为 null).
     * post 时作为表单正文发送, get 时拼在地址后.
     */
    public void sendAsyncHttpRequest(String url, String params, String httpMethod,
                                     Handler handler, int netNumber, int timeout) {
        HttpClientFactory.getInstance().send(_activity, url, params, httpMethod, timeout,
                createResponse(handler, netNumber));
    }

    /**
     * Pairs the base failure handler with the caller's handler and this screen as receiver, then
     * tags the response with netNumber.
     */
    private HttpResponse createResponse(Handler handler, int netNumber) {
        HttpResponse response = HttpClientFactory.getInstance().creatResponseHandler(
                _handler, handler, this);
        response.setNetNumber(netNumber);
        return response;
    }

    /**
     * 拼请求串 "k1=v1&k2=v2", 值按UTF-8做URL编码
     */
    public String getHttpStringNewHttp(String[][] keyValues) {
        return HttpClientFactory.joinParams(keyValues);
    }

    /**
     * 取返回值, 没有时返回 ""
     */
    public static String filterJsonValue(HashMap<String, String> map, String key) {
        // A missing key, a null value and a null map all give "". For example, {code=null} with
        // key code gives "", and {code=0} gives "0".
        if (map == null || !map.containsKey(key) || map.get(key) == null) {
            return "";
        }
        return map.get(key);
    }

    /**
     * 订单日期 yyyyMMdd
     */
    public String getPayUrlDate() {
        return HttpClientFactory.getPayUrlDate();
    }

    /**
     * 订单号: yyyyMMddHHmmss + 6位序号, 每次请求不同
     */
    public String createMerSeqId() {
        return HttpClientFactory.createMerSeqId();
    }

    /**
     * 显示进度框
     */
    public void dialogRemind(String message, boolean cancelable) {
        // Because the dialog is reused, a second call while one is showing only changes its
        // message and cancelable flag.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // Nothing is shown on a finishing screen, since its window is going away.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * 关闭进度框
     */
    public void dialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示提示
     *
     * @param duration 毫秒, 3000及以上显示长提示; 也接受 Toast.LENGTH_SHORT
     */
    public void showToast(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Cancelling the previous toast makes the new one appear at once instead of queuing behind
        // it.
        if (toast != null) {
            toast.cancel();
        }
        // 3000 or more and LENGTH_LONG map to a long toast, anything else to a short one. For
        // example, 2000 is short and 3000 is long.
        toast = Toast.makeText(context, text,
                duration >= 3000 || duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG
                        : Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 只有"确定"的提示框, 不能取消; 点"确定"调用 dialogOK(dialogIndex)
     */
    public void showDialogOK(Context context, String message, String title,
                             final int dialogIndex, String okText) {
        // A null cancelText leaves out the cancel button, and false stops back presses and outside
        // taps from closing the dialog, so only the confirm button ends it.
        showDialog(context, this, message, title, dialogIndex, okText, null, false);
    }

    /**
     * "确定"/"取消"提示框; 分别调用 dialogOK(dialogIndex) / dialogCancel(dialogIndex)
     */
    public void showDialogOKCancel(Context context, String message, String title,
                                   final int dialogIndex, String okText, String cancelText,
                                   boolean cancelable) {
        showDialog(context, this, message, title, dialogIndex, okText, cancelText, cancelable);
    }

    /**
     * 提示框: 点"确定"调用 delegate.dialogOK(dialogIndex); cancelText 不为 null 时有"取消",
     * 点"取消"调用 delegate.dialogCancel(dialogIndex)
     */
    public static void showDialog(Context context, final IDialogDelegate delegate, String message,
                                  String title, final int dialogIndex, String okText,
                                  String cancelText, boolean cancelable) {
        // Static so that BaseFragment can reuse it with itself as the delegate.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delegate.dialogOK(dialogIndex);
            }
        });
        // AlertDialog closes itself after either button is pressed, so the delegate only has to
        // act on the index.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delegate.dialogCancel(dialogIndex);
                }
            });
        }
        builder.show();
    }

    /**
     * The default handlers only log; subclasses override them and branch on the dialogIndex they
     * passed in.
     */
    @Override
    public void dialogOK(int dialogIndex) {
        MyApplication.getInstance().println(getClass().getSimpleName() + " dialogOK " + dialogIndex);
    }

    @Override
    public void dialogCancel(int dialogIndex) {
        MyApplication.getInstance().println(getClass().getSimpleName() + " dialogCancel " + dialogIndex);
    }

    /**
     * 标题栏返回(android:onClick)
     */
    public void onTitleBack(View view) {
        // The BASE_99 event is sent before finish, so every title-bar back press is tracked.
        sendPostbe(PostBeConstant.BASE_99);
        finish();
    }

    public void goIntent(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 细体字
     */
    public void viewsTypeSetting(TextView... views) {
        // Null entries are skipped, so views that may be missing from a layout can be passed as
        // they are.
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(TypefaceUtil.getLightFont(this));
            }
        }
    }

    public String StringFormatWith2Decimal(String value) {
        return FormatUtil.StringFormatWith2Decimal(value);
    }

    public String StringFormatWith4Decimal(String value) {
        return FormatUtil.StringFormatWith4Decimal(value);
    }

    /**
     * 页面打开的埋点
     */
    public void setOpenActPostBe(String functionId) {
        // Makes the same call as sendPostbe(functionId).
        PostBeUtils.send(functionId);
    }

    public void sendPostbe(String functionId) {
        PostBeUtils.send(functionId);
    }

    public void sendPostbe(String functionId, String[][] extra) {
        PostBeUtils.send(functionId, extra);
    }

    /**
     * 网络请求失败: 关闭进度框, 提示失败消息, 调用 httpError()
     */
    private static class BaseHandler extends Handler {
        private WeakReference<BaseActivity> mOuter;

        BaseHandler(BaseActivity activity) {
            mOuter = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mOuter.get();
            // Other message codes are ignored, as are messages that arrive after the screen has
            // been collected.
            if (activity != null && msg.what == HttpResponse.MSG_FAIL) {
                activity.dialogDismiss();
                // 3000 selects a long toast. A null or empty msg.obj shows nothing, but the dialog
                // is still closed and httpError still runs.
                activity.showToast(activity, (String) msg.obj, 3000);
                activity.httpError();
            }
        }
    }
}
