/*
 * Four private share fields exposed by getters only; nothing in this class ever assigns them.
 */
package com.bsj.bean;

public class ShareInfo {
    private String url;
    private String title;
    private String desc;
    private String type;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }
}
