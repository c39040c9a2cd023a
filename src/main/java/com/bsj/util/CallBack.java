/*
 * Completion callback with a success and an error signal, carrying no data.
 */
package com.bsj.util;

public interface CallBack {
    void onSuccess();

    void onError();
}
