// Stand-in for DSBridge's CompletionHandler (see DWebView): hands an asynchronous result or progress to the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /**
     * DSBridge also has a no-argument complete(), missing here.
     */
    void complete(T value);

    void setProgressData(T value);
}
