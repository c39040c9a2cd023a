/*
 * Prefixes a relative path with the cloud server address and hands the POST to TrackingRequest,
 * passing the relative path as the log tag.
 */
package com.aldetia.api;

import android.content.Context;

import com.bsj.api.TrackingRequest;
import com.bsj.application.TrackingApiConfig;

import java.util.Map;

public class CloudRequest {
    /** 向云平台发送请求，path 为服务器地址之后的部分（开头的 "/" 可有可无） */
    public static void sendRecordRequest(Context context, String path, Map<String, String> params,
                                         TrackingRequest.SuccessResponseListener successListener,
                                         TrackingRequest.ErrorResponseListener errorListener) {
        // Only a single leading slash is removed, so "/a.json" and "a.json" both give SERVER_URL +
        // "a.json".
        TrackingRequest.sendRecordRequest(context, TrackingApiConfig.SERVER_URL + path.replaceFirst("^/", ""), path, params, successListener, errorListener);
    }
}
