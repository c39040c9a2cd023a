/*
 * Calls the JavaScript bridge of a WebActivity by method name through js. It checks either the
 * value returned directly or the callback script evaluated on the WebView, plus effects on
 * Resource, preferences, JPush and started intents. script reads only the last JavaScript recorded
 * by the shadow WebView, so each check follows the idle that lets a posted callback run.
 */
package com.aldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import com.bsj.application.Resource;
import com.bsj.util.CommonUtil;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JsApiTest extends AppTestBase {

    /**
     * Only the latest evaluated script is kept, so an earlier callback is overwritten by a later
     * one.
     */
    private static String script(WebActivity activity) {
        return shadowOf(web(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void bridgeCallsAnnotatedMethodsSyncAndAsyncWithProgress() throws Exception {
        WebActivity activity = launchWeb();
        assertEquals("hi［syn call］", js(activity, "testSyn", "hi"));
        assertNull(js(activity, "testNever", "{\"msg\":\"hi\"}"));
        js(activity, "testAsyn", "hi");
        idle();
        assertEquals("cb(\"hi [ asyn call]\",true)", script(activity));
        js(activity, "callProgress", "{}");
        idle();
        // callProgress first reports 10 with false as its second argument.
        assertEquals("cb(10,false)", script(activity));
        // idleFor advances the main looper's clock by 11 seconds, so delayed callbacks run without
        // real waiting and the last one reads 0 with true.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("cb(0,true)", script(activity));
    }

    @Test
    public void upgradeUnpacksTheFrontEndOrLoadsTheLocalCopy() throws Exception {
        WebActivity activity = launchWeb();
        File page = new File(Resource.FILE_PATH + "/download/dist/index.html");
        // Deleting the page first means its existence afterwards can only come from this upgrade
        // call.
        page.delete();
        js(activity, "upgrade", "{}");
        waitFor(() -> "cb({\"current\":\"100\"},true)".equals(script(activity)));
        assertTrue(page.exists());
        // With size set to succeed, upgrade instead loads the unpacked index.html as a file URL.
        js(activity, "upgrade", "{\"size\":\"succeed\"}");
        assertEquals("file://" + page.getPath(), shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void pushMessagesKeepTheSessionAndRegisterAliasAndTagsWithTheMask() throws Exception {
        WebActivity activity = launchWeb();
        // The first GetPushMsg stores sid and loginToken in Resource and saves a company mask of
        // 27 zeros. It also sets an alias that starts with 3_ and ends with the user id, along
        // with only the user tag.
        js(activity, "GetPushMsg", "{\"sid\":\"s1\",\"loginToken\":\"t1\",\"userId\":\"1001\"}");
        assertEquals("s1", Resource.sessionId);
        assertEquals("t1", Resource.loginToken);
        assertEquals("000000000000000000000000000", CommonUtil.getPreference("lastCompanyPushSet", String.class));
        assertTrue(JPushInterface.alias.startsWith("3_") && JPushInterface.alias.endsWith("_1001"));
        assertEquals(Set.of("userId_1001"), JPushInterface.tags);
        // Each 1 in the saved mask adds a pushType tag for its index: "101" has ones at 0 and 2.
        CommonUtil.setPreferences("lastCompanyPushSet", "101");
        js(activity, "GetPushMsg", "{\"sid\":\"s2\",\"userId\":\"1001\"}");
        assertEquals(Set.of("userId_1001", "pushType_0", "pushType_2"), JPushInterface.tags);
        // The personal call tags by vehicleId, takes its mask from the message ("01" gives
        // pushType_1) and saves that mask.
        js(activity, "personGetPushMsg", "{\"sid\":\"s3\",\"userId\":\"2001\",\"mask\":\"01\"}");
        assertEquals(Set.of("vehicleId_2001", "pushType_1"), JPushInterface.tags);
        assertEquals("01", CommonUtil.getPreference("lastPersonalPushSet", String.class));
        // An empty userId leaves sessionId at s3, so that message does not replace the session.
        js(activity, "GetPushMsg", "{\"sid\":\"s4\",\"userId\":\"\"}");
        assertEquals("s3", Resource.sessionId);
    }

    @Test
    public void doShareSendsTheLinkToThePlatformsApp() throws Exception {
        WebActivity activity = launchWeb();
        // Type qqFriend targets a fixed package, and EXTRA_TEXT is the description, a newline,
        // then the URL.
        js(activity, "doShare", "{\"url\":\"http://a.b/c\",\"title\":\"T\",\"desc\":\"D\",\"type\":\"qqFriend\"}");
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("D\nhttp://a.b/c", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
