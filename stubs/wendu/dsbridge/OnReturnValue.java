// Stand-in for DSBridge's OnReturnValue (see DWebView): receives the page handler's answer.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
