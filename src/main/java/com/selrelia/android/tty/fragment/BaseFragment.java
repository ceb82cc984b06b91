/*
 * Serves as the base of the app's fragments, mirroring BaseActivity: requests go through
 * HttpClientFactory, with replies to onExchange and failures to a lazily made handler that closes
 * the progress dialog and calls reqError. It also keeps an optional link to a host screen that
 * implements OnInterchangeListener, splits amounts into integer and decimal text, and reuses
 * BaseActivity's static dialog and value helpers. A Context is passed into each request because a
 * fragment is not one itself.
 */
package com.selrelia.android.tty.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.activity.BaseActivity;
import com.selrelia.android.tty.httpfactory.HttpClientFactory;
import com.selrelia.android.tty.httpresponse.HttpResponse;
import com.selrelia.android.tty.myinterface.IDialogDelegate;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeUtils;
import com.selrelia.android.tty.utils.TypefaceUtil;
import com.loopj.android.http.RequestParams;


import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * Fragment基类: 与宿主界面的回调、网络请求、进度框、提示框、埋点.
 */
public class BaseFragment extends Fragment implements HttpResponse.DataExchange,
        IDialogDelegate {

    /** 宿主界面, 实现了 OnInterchangeListener 时不为 null */
    protected OnInterchangeListener mCallback;

    /**
     * Built against the host activity on the first dialogRemind and reused after that; it is
     * dismissed when the view is destroyed.
     */
    private ProgressDialog progressDialog;
    /** 请求失败时关闭进度框并调用 reqError() */
    private Handler baseHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement the listener leave mCallback null, so check it before each
        // use.
        if (activity instanceof OnInterchangeListener) {
            mCallback = (OnInterchangeListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not call into a host it has left.
        mCallback = null;
    }

    @Override
    public void onDestroyView() {
        // Closing here keeps the dialog from outliving the fragment's view.
        dialogDismiss();
        super.onDestroyView();
    }

    /**
     * 请求成功返回; 子类按请求编号处理
     */
    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        // The default only logs; unlike BaseActivity, it keeps no copy of the reply.
        MyApplication.getInstance().println(getClass().getSimpleName() + " onExchange " + netNumber);
    }

    /**
     * 请求失败(网络错误或 return_code 不为"0")时调用, 进度框已关闭
     */
    protected void reqError() {
        MyApplication.getInstance().println(getClass().getSimpleName() + " reqError");
    }

    /**
     * 数据接口请求(20秒超时): 参数为 getHttpString 拼好的串(可为 null).
     * post 时作为表单正文发送, get 时拼在地址后. 失败时 handler 收到 what=1, obj=提示文字.
     */
    public void sendAsyncHttpRequest(String url, String params, String httpMethod,
                                     Handler handler, int netNumber, Context context) {
        // The timeout is fixed at 20000 ms here, while the gateway variant takes it as a
        // parameter.
        HttpClientFactory.getInstance().send(context, url, params, httpMethod, 20000,
                createResponse(handler, netNumber));
    }

    /**
     * 交易网关请求: 参数为 RequestParams
     *
     * @param timeout 超时(毫秒)
     */
    public void sendAsyncHttpRequestPayUrl(String url, RequestParams params, String httpMethod,
                                           Handler handler, int netNumber, int timeout, Context context) {
        HttpClientFactory.getInstance().send(context, url, params, httpMethod, timeout,
                createResponse(handler, netNumber));
    }

    private HttpResponse createResponse(Handler handler, int netNumber) {
        // The base failure handler is created only when the first request is sent.
        HttpResponse response = HttpClientFactory.getInstance().creatResponseHandler(
                getBaseHandler(), handler, this);
        response.setNetNumber(netNumber);
        return response;
    }

    private Handler getBaseHandler() {
        if (baseHandler == null) {
            baseHandler = new BaseHandler(this);
        }
        return baseHandler;
    }

    /**
     * 拼请求串 "k1=v1&k2=v2", 值按UTF-8做URL编码
     */
    public String getHttpString(String[][] keyValues) {
        return HttpClientFactory.joinParams(keyValues);
    }

    /**
     * 取返回值, 没有时返回 ""
     */
    public String getJsonValue(HashMap<String, String> map, String key) {
        return BaseActivity.filterJsonValue(map, key);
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
     * 金额的整数部分(两位小数四舍五入后, 千分位分组)加小数点, 如 "1234.567" → "1,234."
     */
    public String getValueInteger(String value) {
        try {
            // Rounding to two places first keeps the integer and decimal halves in step: "0.999"
            // becomes 1.00, so this gives the integer 1 and getValueDecimal gives "00".
            BigDecimal amount = new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP);
            // RoundingMode.DOWN drops the fraction toward zero before FormatUtil.getInt formats
            // it. For example, 1234.57 becomes 1234 and -1234.57 becomes -1234.
            return FormatUtil.getInt(amount.setScale(0, RoundingMode.DOWN).doubleValue()) + ".";
        } catch (Exception e) {
            return "0.";
        }
    }

    /**
     * 金额的两位小数, 如 "1234.567" → "57"
     */
    public String getValueDecimal(String value) {
        try {
            String amount = new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP)
                    .toPlainString();
            // toPlainString of a scale-2 value always contains a point. For example, "5" becomes
            // "5.00", which gives "00".
            return amount.substring(amount.indexOf('.') + 1);
        } catch (Exception e) {
            // Null or non-numeric input gives "00", which matches the "0." from getValueInteger.
            return "00";
        }
    }

    /**
     * 保留四位小数
     */
    protected String StringFormatWith4Decimal(String value) {
        return FormatUtil.StringFormatWith4Decimal(value);
    }

    /**
     * 细体字
     */
    public void viewsTypeSetting(TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                // The font comes from each view's own context rather than the host activity, so a
                // detached fragment can still style views it holds.
                view.setTypeface(TypefaceUtil.getLightFont(view.getContext()));
            }
        }
    }

    public void sendPostbe(String functionId) {
        PostBeUtils.send(functionId);
    }

    public void sendPostbe(String functionId, String[][] extra) {
        PostBeUtils.send(functionId, extra);
    }

    /**
     * 显示进度框
     */
    public void dialogRemind(String message, boolean cancelable) {
        // A detached fragment has no activity to own a dialog, so the call does nothing.
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // A second call while the dialog is showing only updates its message and cancel flag.
        if (!progressDialog.isShowing()) {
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
     * "确定"/"取消"提示框; 分别调用 dialogOK(dialogIndex) / dialogCancel(dialogIndex)
     */
    public void showDialogOKCancel(Context context, String message, String title,
                                   final int dialogIndex, String okText, String cancelText,
                                   boolean cancelable) {
        // The fragment itself is the delegate, so its dialogOK and dialogCancel receive the index.
        BaseActivity.showDialog(context, this, message, title, dialogIndex, okText, cancelText,
                cancelable);
    }

    @Override
    public void dialogOK(int dialogIndex) {
        MyApplication.getInstance().println(getClass().getSimpleName() + " dialogOK " + dialogIndex);
    }

    @Override
    public void dialogCancel(int dialogIndex) {
        MyApplication.getInstance().println(getClass().getSimpleName() + " dialogCancel " + dialogIndex);
    }

    /**
     * Fragment与宿主界面的交互
     */
    public interface OnInterchangeListener {
        /**
         * interId is whatever code the fragment and host agree on; this base class never calls it.
         */
        void onInterchange(int interId);
    }

    /**
     * 界面的handler: 请求失败时(what=1)以Toast显示提示文字
     */
    protected static class MyHandler extends Handler {
        private WeakReference<BaseFragment> mOuter;

        public MyHandler(BaseFragment fragment) {
            mOuter = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = mOuter.get();
            // A null msg.obj or any other message code shows nothing. A detached fragment falls
            // back to the application context, so the toast still shows.
            if (fragment != null && msg.what == HttpResponse.MSG_FAIL && msg.obj != null) {
                Context context = fragment.getActivity() != null ? fragment.getActivity()
                        : MyApplication.getInstance();
                Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 网络请求失败: 关闭进度框, 调用 reqError()
     */
    private static class BaseHandler extends Handler {
        private WeakReference<BaseFragment> mOuter;

        BaseHandler(BaseFragment fragment) {
            mOuter = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = mOuter.get();
            // Unlike BaseActivity's handler, this one shows no toast; the failure text reaches the
            // caller's handler, such as a MyHandler.
            if (fragment != null && msg.what == HttpResponse.MSG_FAIL) {
                fragment.dialogDismiss();
                fragment.reqError();
            }
        }
    }
}
