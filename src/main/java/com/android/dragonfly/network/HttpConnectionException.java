package com.android.dragonfly.network;

public class HttpConnectionException extends RuntimeException {

    /**
     * This class is used to indicate that connection has something strange
     * */

    public HttpConnectionException() {
        super();

    }

    public HttpConnectionException(String msg) {
        super(msg);
    }
}
