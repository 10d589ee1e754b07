/*
 * Describes one HTTP call and turns it into an Apache HttpUriRequest on demand. Callers set the
 * URI, request style and expected output type in the constructor, then add parameters or a file.
 * The transport calls build() and wraps the response bytes in OutputData, which carries the output
 * type so listeners know how to read them. GET puts the parameters into the query string,
 * POST_SINGLE sends them as a UTF-8 JSON body, and POST_MULTI uploads the attached file as a
 * multipart part.
 */
package com.android.dragonfly.network;

import android.os.Bundle;

import com.android.dragonfly.utils.CommonUtils;
import com.android.dragonfly.utils.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public class Request {

    private String mUri;
    private RequestType mRequestType;
    private OutputType mOutputType;
    private String mFilePath;
    /**
     * String and byte-array values share one key space; putting a key again replaces the earlier
     * value, whatever its type.
     */
    private Bundle mParameters;

    /**
     * Small class describe general request semantic
     * */
    public Request(String uri, RequestType rType, OutputType oType) {
        mUri = uri;
        mRequestType = rType;
        mOutputType = oType;
        mParameters = new Bundle();
    }

    /**
     * Used only by POST_MULTI; build() returns null for that type until a path is set.
     */
    public void attachFile(String filePath) {
        mFilePath = filePath;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Request addParameter(String key, String value) {
        mParameters.putString(key, value);
        return this;
    }

    public Request addParameter(String key, byte[] value) {
        mParameters.putByteArray(key, value);
        return this;
    }

    /**
     * A key that isn't present is ignored.
     */
    public Request removeParameter(String key) {
        if (mParameters.containsKey(key)) {
            mParameters.remove(key);
        }
        return this;
    }

    /**
     * Each call makes a new request from the current fields, so it can be called again after
     * changes; POST_MULTI without a file gives null.
     */
    public HttpUriRequest build() {

        HttpUriRequest request = null;

        switch (mRequestType) {
            case GET: {
                String url = CommonUtils.buildUrlQueryString(mUri, mParameters);
                request = new HttpGet(url);
                request.setHeader("Content-Type", "application/json;charset=UTF-8");

                break;
            }
            case POST_SINGLE: {
                request = new HttpPost(mUri);
                String requestString = CommonUtils.buildJsonString(mParameters);
                request.setHeader("Content-Type", "application/json;charset=UTF-8");
                // If the encoding lookup fails, the POST is still returned, but without a body.
                try {
                    HttpEntity requestBody = new ByteArrayEntity(requestString.getBytes("UTF-8"));
                    ((HttpPost) request).setEntity(requestBody);

                } catch (UnsupportedEncodingException e) {
                    LogUtils.e("unsupportEncoding : " + e.getMessage());
                }
                break;
            }
            case POST_MULTI: {
                if (mFilePath == null) {
                    LogUtils.e("Request file path invalidate ,not capabal of build multipart " +
                            "entity");
                    request = null;
                } else {
                    request = new HttpPost(mUri);
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode
                            .BROWSER_COMPATIBLE);
                    CommonUtils.getFileMime(mFilePath);
                    ContentBody contentBody = new FileBody(new File(mFilePath));
                    // The file is sent under the part name avatar, whatever the request is for,
                    // and the parameters are not added to this entity.
                    multipartEntity.addPart("avatar", contentBody);

                    ((HttpPost) request).setEntity(multipartEntity);
                }
                break;
            }
            default:
                break;
        }
        return request;
    }


    public static class OutputData {
        private byte[] mData;
        private OutputType type;

        /**
         * Copies the request's expected output type, so a listener can check it without holding
         * the request.
         */
        public OutputData(byte[] data, Request request) {
            mData = data;
            type = request.mOutputType;
        }

        public byte[] getOutputData() {
            return mData;
        }

        public OutputType getType() {
            return type;
        }

    }

    public enum RequestType {
        GET, POST_SINGLE, POST_MULTI;
    }

    public enum OutputType {
        STRING, IMAGE;
    }

    public interface RequestAvailableListener {

        /**
         * Note : This method will be executed on the thread which is initialized at HttpCore
         * */
        void onRequestResult(OutputData data);

    }

}
