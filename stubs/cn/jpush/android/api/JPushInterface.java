// Stand-in for the JPush Android SDK (not served by any registry here; its push servers can't be had):
// it keeps the alias and tags registered last, so that a run can read them.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static String alias;
    public static Set<String> tags;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
    }
}
