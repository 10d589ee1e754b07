/*
 * Contract for queueing a request whose result reaches a listener later.
 */
package com.android.dragonfly.network;

public interface HttpProxy {
    void pushRequest(Request request, Request.RequestAvailableListener listener);
}
