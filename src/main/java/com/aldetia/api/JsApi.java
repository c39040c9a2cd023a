/*
 * Bridges a WebView page to native code. Each @JavascriptInterface method receives the page's
 * argument as an Object, usually JSON text, and either returns a value at once or answers later
 * through the DSBridge CompletionHandler. Most methods parse the argument with Gson or JSONObject
 * and hand the result to the owning WebActivity, which does the real work. upgrade downloads an
 * archive with xUtils, sends byte progress to the activity, unzips the archive and reports the
 * outcome to the page. callProgress sends countdown values through the same handler before
 * completing it.
 */
package com.aldetia.api;

import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.bsj.application.Resource;
import com.bsj.application.TrackingApiConfig;
import com.bsj.application.TrackingApplication;
import com.bsj.bean.JpushInfo;
import com.bsj.bean.LocationInfo;
import com.bsj.bean.ShareInfo;
import com.bsj.bean.User;
import com.bsj.util.CallBack;
import com.bsj.util.ZipExtractorTask;
import com.aldetia.WebActivity;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.R;

public class JsApi {
	/**
	 * Owning activity; every native action the page triggers is delegated to it.
	 */
	private WebActivity activity;
	private AMapLocation mAMapLocation;

	public JsApi(WebActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public String testSyn(Object msg) {
		return msg + "［syn call］";
	}

	@JavascriptInterface
	public void testAsyn(Object msg, CompletionHandler<String> handler) {
		handler.complete(msg + " [ asyn call]");
	}

	@JavascriptInterface
	public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {
		handler.complete("testNoArgAsyn   called [ asyn call]");
	}

	@JavascriptInterface
	public String testNoArgSyn(Object args) throws JSONException {
		return "testNoArgSyn called [ syn call]";
	}

	public String testNever(Object arg) throws JSONException {
		return ((JSONObject) arg).getString("msg") + "[ never call]";
	}

	@JavascriptInterface
	public void WebViewfinish(Object msg, CompletionHandler<Object> handler) {
		// The page receives this map through the handler before the activity is asked to finish.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", "CD103");
		map.put("name", activity.getString(R.string.app_name));
		map.put("isBack", false);
		map.put("appType", "");
		handler.complete(new JSONObject(map));
		activity.WebViewfinish();
	}

	@JavascriptInterface
	public void callProgress(Object args, final CompletionHandler<Integer> handler) {
		// The timer runs for 11 s with 1 s ticks. Each tick sends the current i as progress (10,
		// 9, 8 …), and onFinish completes the handler with 0; the extra 1000 ms leaves room for
		// the ticks before the timer ends.
		new CountDownTimer(10000 + 1000, 1000) {
			int i = 10;

			@Override
			public void onTick(long millisUntilFinished) {
				handler.setProgressData(i--);
			}

			@Override
			public void onFinish() {
				handler.complete(0);
			}
		}.start();
	}

	@JavascriptInterface
	public void SingleLocation(Object msg, CompletionHandler<Object> handler) {
		// The handler is passed on, so the activity sends the location reply, not this method.
		activity.singleLocation(handler);
	}

	@JavascriptInterface
	public void singleLogin(Object msg) {
		// msg must be JSON matching User's fields; Gson maps it and the activity performs the
		// login.
		User user = new Gson().fromJson(msg.toString(),User.class);
		activity.loginUserName(user);
	}

	@JavascriptInterface
	public void upgrade(Object msg, final CompletionHandler< JSONObject> handler) {
		try {
			// A JSON argument whose "size" is "succeed" skips the download and only switches the
			// activity's view, and that branch never completes the handler. A non-JSON argument is
			// only logged and falls through to the download.
			JSONObject jsonObject = new JSONObject(String.valueOf(msg));

			if(jsonObject.optString("size").equals("succeed")){
				activity.toView();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The archive is saved into this download directory and later unzipped into it too, so the
		// directory is created first if missing.
		File dir = new File(Resource.FILE_PATH+"/download/");
		// 判断文件目录是否存在
		if (!dir.exists()) {
			dir.mkdirs();
		}
		RequestParams params = new RequestParams(TrackingApiConfig.SERVER_URL + "login/Notice/downApp.json");
		params.setSaveFilePath(Resource.FILE_PATH+"/download/");
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {


			}

			// 下载进度回调
			@Override
			public void onLoading(long total, final long current, boolean isDownloading) {
				// current is the count of bytes received so far, sent as a string and not as a
				// percentage; 2048 of 8192 bytes gives "2048".
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("current", "" + current);
				activity.onUpgradeProgress(map);
			}

            /**
             * 下载成功的处理
             *
             * @param file
             *            开发者可能会根据这个路径来进行后续的操作
             */
            @Override
            public void onSuccess(File file) {
				// The archive is extracted in a background task. The page gets {"current":"100"}
				// on success, or flag 0 with a message on failure, so the handler completes once
				// either way.
				new ZipExtractorTask(file.getPath(), Resource.FILE_PATH+"/download/", TrackingApplication.getApplication(), true,new CallBack(){
					@Override
					public void onSuccess() {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("current", "100");
						handler.complete(new JSONObject(map));
					}

					@Override
					public void onError() {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("flag", 0);
						map.put("msg", "更新失败");
						handler.complete(new JSONObject(map));
						System.out.println("解压失败");
					}
				}).execute();
            }

            /**
             * 下载失败的处理
             */
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
				// A failed download shows a toast and completes the handler with flag 0, so the
				// page gets an answer here too.
				ex.printStackTrace();
				Toast.makeText(TrackingApplication.getApplication(),"下载失败，请检查网络和SD卡",Toast.LENGTH_SHORT).show();
				System.out.println("下载失败");
				ex.printStackTrace();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("flag", 0);
				map.put("msg", "更新失败");
				handler.complete(new JSONObject(map));
            }


            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
	}
	@JavascriptInterface
	public void olderVersion(Object msg, CompletionHandler<String> handler) {
		activity.comeBackOldVersion();
	}

	@JavascriptInterface
	public void ToMapGps(Object msg, CompletionHandler<String> handler) {
		// msg is JSON mapped to LocationInfo and handed to the activity's map view.
		LocationInfo locationInfo=new Gson().fromJson(msg.toString(),LocationInfo.class);
		activity.ToMapGps(locationInfo);
	}
	@JavascriptInterface
	public void GetPushMsg(Object msg, CompletionHandler<String> handler) {
		JpushInfo jpushInfo=new Gson().fromJson(msg.toString(),JpushInfo.class);
		// Push registration happens only when userId is non-empty; the raw message is logged
		// either way.
		if (jpushInfo.userId.length()>0){
			activity.getRegisterJpush(jpushInfo);
		}
		Log.i("________________",msg.toString());
	}
	@JavascriptInterface
	public void personGetPushMsg(Object msg, CompletionHandler<String> handler) {
		JpushInfo jpushInfo=new Gson().fromJson(msg.toString(),JpushInfo.class);
		// Same check as GetPushMsg, but registration goes through the activity's personal-account
		// path.
		if (jpushInfo.userId.length()>0){
			activity.getPersonalRegisterJpush(jpushInfo);
		}
		Log.i("________________",msg.toString());
	}

	@JavascriptInterface
	public void doShare(Object msg, CompletionHandler<String> handler) {
		ShareInfo share = new Gson().fromJson(msg.toString(),ShareInfo.class);
		// Sharing starts only when the parsed title is non-empty; the raw message is logged either
		// way.
		if (share.getTitle().length()>0){
			activity.toShare(share);
		}
		Log.d("________________",msg.toString());
	}

	@JavascriptInterface
	public void PlayAudio(Object msg, CompletionHandler<String> handler) {
		activity.PlayAudio();
	}
	@JavascriptInterface
	public void playZhenDong(Object msg, CompletionHandler<String> handler) {
		activity.playZhenDong();
	}
	@JavascriptInterface
	public void closeAudio(Object msg, CompletionHandler<String> handler) {
		activity.closeAudio();
	}

}
