/*
 * Server addresses, read once from the tracking.server system property at class load, with a
 * built-in default.
 */
package com.bsj.application;

public class TrackingApiConfig {
    /** 云平台地址，系统属性 tracking.server 可改为其他服务器（运行与测试时指向本机） */
    public static final String SERVER_URL = System.getProperty("tracking.server", "http://203.0.113.10:6404/");
    /** 版本更新信息 */
    public static final String BOYUN_UPDATE_URL = SERVER_URL + "app/version.xml";
}
