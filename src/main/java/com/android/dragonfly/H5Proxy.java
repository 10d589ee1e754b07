/*
 * Lets web fragments hand work to the host activity: reading upload requests, answering a
 * JavaScript callback and loading URLs.
 */
package com.android.dragonfly;

import android.webkit.WebView;

import com.android.dragonfly.protocolImpl.UploadHelper;

public interface H5Proxy {
	public boolean readH5(String url, MainActivity.OnUploadReadyListener listener);
	public void responseH5(WebView webView, String callBackName, UploadHelper.UploadFileResult result);
	public void loadUrl(String url);
}
