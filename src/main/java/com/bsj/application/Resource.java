/*
 * Public static fields holding process-wide state: server-based paths, fixed when this class first
 * loads so the server property must already be set by then, plus session values filled in at
 * login.
 */
package com.bsj.application;

import android.os.Environment;

public class Resource {
    /** h5首页 */
    public static String HTML_PATH = TrackingApiConfig.SERVER_URL + "h5/index.html";
    /** 应用在外部存储中的目录 */
    public static String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cloud_comm";
    public static int isNewVersionLogin = 1;
    public static String sessionId;
    public static String loginToken;
    public static int cloudEVUid;
    public static int accountType;
    public static int isOffOil;
    public static long LOGIN_SYSTEM_TIME;
    public static int cloudVehID;
    public static String cloudCph;
    public static String cloudCarType;
}
