/*
 * Registers an alias and a tag set with the JPush SDK; the mask variant adds one tag per enabled
 * push type and saves the mask.
 */
package com.aldetia.personal.setting;

import android.content.Context;

import com.bsj.util.CommonUtil;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/** 向推送服务注册别名与标签 */
public class CloudPushRegister {

    public static void getRegister(Context context, String alias, String tagKey, String tagValue) {
        Set<String> tags = new HashSet<>();
        tags.add(tagKey + "_" + tagValue);
        JPushInterface.setAliasAndTags(context, alias, tags);
    }

    /** 除 tagKey_tagValue 外，掩码中每个 "1" 再加一个推送类型标签；掩码保存为上次的推送设置 */
    public static void getNewRegister(Context context, String alias, String tagKey, String tagValue, String mask) {
        Set<String> tags = new HashSet<>();
        tags.add(tagKey + "_" + tagValue);
        // Position i holding '1' adds pushType_i: mask "101" gives pushType_0 and pushType_2, and
        // other characters add nothing.
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '1') {
                tags.add("pushType_" + i);
            }
        }
        JPushInterface.setAliasAndTags(context, alias, tags);
        // A tagKey of "userId" stores under the company key; any other tagKey uses the personal
        // key.
        CommonUtil.setPreferences("userId".equals(tagKey) ? "lastCompanyPushSet" : "lastPersonalPushSet", mask);
    }
}
