/*
 * Runs HTTP requests one at a time on a dedicated background thread. pushRequest packs a request
 * and its listener into a message for a handler bound to that thread. The handler unpacks it, and
 * doConnection builds, executes and reads the request. It then calls the listener on that same
 * thread, with the body bytes or with null when the request can't be built, fails or does not
 * return 200. One client serves all requests, and the single handler thread handles messages in
 * order, so requests run one after another in push order.
 */
package com.android.dragonfly.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.dragonfly.network.Request.RequestAvailableListener;
import com.android.dragonfly.utils.CommonUtils;
import com.android.dragonfly.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpCore implements HttpProxy {

    /**
     * Message code the handler matches; any other code is ignored.
     */
    private static final int MSG_POST_REQUEST = 1114112;
    /**
     * Created once in the constructor and used only from doConnection, which runs on the handler
     * thread.
     */
    private HttpClient mClient;
    private HttpCoreHandler mHandler;

    /**
     * Each instance starts its own thread; HandlerThread.getLooper() waits until the looper
     * exists, so the handler can be made right after start().
     */
    public HttpCore() {
        initHttpClient();

        HandlerThread ht = new HandlerThread("HTTP_HANDLER_THREAD");
        ht.start();
        mHandler = new HttpCoreHandler(ht.getLooper());
    }

    private void initHttpClient() {
        mClient = new DefaultHttpClient();
    }

    @Override
    public void pushRequest(Request request, RequestAvailableListener listener) {
        // Returns at once: the request is only queued, and the listener is later called on the
        // handler thread, not on the caller's.
        Message.obtain(mHandler, MSG_POST_REQUEST, new RequestHolder
        (request, listener)).sendToTarget();
    }


    /**
     * Runs on the handler thread, where the listener is called with OutputData when the status is
     * 200 and the body reads, and with null otherwise.
     */
    private void doConnection(Request request, RequestAvailableListener listener) {
        HttpUriRequest uriRequest = request.build();

        // build() returns null for a multipart request without a file or an unhandled type; the
        // listener then gets null and no network call is made.
        if (uriRequest == null) {
            LogUtils.e("Request build error");
            listener.onRequestResult(null);
            return;
        }


        HttpResponse response = null;
        try {
            // Protocol and I/O errors are only printed; response stays null and the code below
            // reports null.
            response = mClient.execute(uriRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only status 200 counts as success; a 404 or 500, for example, skips reading and ends in
        // the null result.
        if (response != null && response.getStatusLine() != null && response.getStatusLine()
                .getStatusCode() == HttpStatus.SC_OK) {
            try {
                InputStream is = response.getEntity().getContent();
                // The whole body is read into memory before the stream is closed.
                byte[] output = CommonUtils.inStream2ByteArray(is);
                is.close();

                // OutputData takes the request's output type, so listeners can check how to read
                // the bytes.
                Request.OutputData data = new Request.OutputData(output, request);
                listener.onRequestResult(data);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (response != null && response.getEntity() != null) {
            try {
                // the rest of the body is read, so the connection is free for the next request
                response.getEntity().consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // No answer, another status, an unreadable body or one the listener failed on: the
        // listener gets null, as for a request that can't be built.
        listener.onRequestResult(null);


    }


    /**
     * Messages run on the looper passed in, the HandlerThread's, one at a time; unknown codes fall
     * through to the base handler.
     */
    private class HttpCoreHandler extends Handler {
        public HttpCoreHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_REQUEST: {
                    RequestHolder holder = (RequestHolder) msg.obj;
                    Request request = holder.request;
                    RequestAvailableListener listener = holder.listener;

                    doConnection(request, listener);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Lets the request and its listener travel together as the message's single obj.
     */
    private class RequestHolder {
        Request request;
        RequestAvailableListener listener;

        RequestHolder(Request request, RequestAvailableListener listener) {
            this.request = request;
            this.listener = listener;
        }


    }

}
