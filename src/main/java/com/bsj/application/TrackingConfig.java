/*
 * Apk download folder, the apk subfolder of Resource.FILE_PATH.
 */
package com.bsj.application;

public class TrackingConfig {
    /** 安装包下载目录 */
    public static final String DOCUMENT_FILE_PATH = Resource.FILE_PATH + "/apk";
}
