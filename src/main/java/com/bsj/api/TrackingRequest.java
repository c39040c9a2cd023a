/*
 * Posts form fields through xUtils and maps the outcome to one of two listeners: the raw response
 * body on success, or a fixed network-failure message on error. The cancel and finish callbacks
 * are empty, so a cancelled request reaches neither listener.
 */
package com.bsj.api;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

public class TrackingRequest {

    public interface SuccessResponseListener {
        void onResponse(String response);
    }

    public interface ErrorResponseListener {
        void onErrorResponse(String error);
    }

    /**
     * 发送请求，会话由 xUtils 的 cookie 保持
     *
     * @param url    完整地址
     * @param tag    日志标签
     * @param params 参数，可为空
     */
    public static void sendRecordRequest(Context context, String url, final String tag, Map<String, String> params,
                                         final SuccessResponseListener successListener, final ErrorResponseListener errorListener) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each map entry becomes one body field; a null map sends the request with none.
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                successListener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The tag and exception appear only in the log; the listener never sees the
                // exception.
                LogUtil.e(tag + " " + ex);
                errorListener.onErrorResponse("网络请求失败，请检查网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
