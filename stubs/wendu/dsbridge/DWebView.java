// Stand-in for DSBridge's DWebView (not served by any registry here). The page calls the objects added with
// addJavascriptObject through one JavaScript interface, "_dsbridge": call(method, arg, callback) runs the
// method of that name if it carries @JavascriptInterface; a synchronous method's result is returned, an
// asynchronous one's results go back by callback(value, isComplete). callHandler runs
// window._dsbridgeHandle(name, args, id) in the page, which answers with _dsbridge.returnValue(id, json).
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();
    private final Map<Integer, OnReturnValue<Object>> handlers = new HashMap<>();
    private int callId;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, new Object[0], handler);
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        handlers.put(++callId, (OnReturnValue<Object>) handler);
        evaluateJavascript("window._dsbridgeHandle(" + JSONObject.quote(method) + "," + new JSONArray(Arrays.asList(args))
                + "," + callId + ")", null);
    }

    private void send(final String callback, Object value, boolean complete) {
        final String script = callback + "(" + (value instanceof String ? JSONObject.quote((String) value) : value) + "," + complete + ")";
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    public class Bridge {
        @JavascriptInterface
        public String call(String method, String arg, final String callback) throws Exception {
            int dot = method.lastIndexOf('.');
            // If no object is registered under the namespace, this stub throws, whereas DSBridge
            // returns an error result to the page.
            Object object = objects.get(dot < 0 ? "" : method.substring(0, dot));
            for (Method m : object.getClass().getMethods()) {
                if (!m.getName().equals(method.substring(dot + 1)) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                if (m.getParameterTypes().length == 1) {
                    // Here a synchronous method's result reaches the page as plain text from
                    // String.valueOf, whereas DSBridge wraps it in a JSON object with a code and
                    // the data.
                    return String.valueOf(m.invoke(object, arg));
                }
                m.invoke(object, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object value) {
                        send(callback, value, true);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        send(callback, value, false);
                    }
                });
                return null;
            }
            return null;
        }

        @JavascriptInterface
        public void returnValue(int id, String value) throws JSONException {
            OnReturnValue<Object> handler = handlers.remove(id);
            if (handler != null) {
                handler.onValue(new JSONTokener(value).nextValue());
            }
        }
    }
}
