/*
 * Callback for a helper's parsed result or an integer error code.
 */
package com.android.dragonfly.protocolImpl;

public interface AsyncResultListener<T> {
    public void onRequestResult(T result);

    public void onError(int errorType);
}
