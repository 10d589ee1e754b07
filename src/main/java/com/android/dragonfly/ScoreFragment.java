/*
 * Shows a server page for the current user in a WebView, using ServerInfo's function base URL, its
 * tab-2 folder and the user's token as a query parameter. Links the page opens are handed to the
 * host activity through H5Proxy and not loaded here. The page itself is loaded only in
 * updateFragmentUI, which reloads only when the built link differs from mCachedUrl and the
 * fragment is showing.
 */
package com.android.dragonfly;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.dragonfly.meta.ServerInfo;
import com.android.dragonfly.meta.User;
import com.android.dragonfly.utils.LogUtils;
import com.example.drangonfly.R;

public class ScoreFragment extends BasicFragment {
	AppController mController;
	private WebView mWebView;
	/**
	 * The host activity, which must implement H5Proxy.
	 */
	private H5Proxy mH5Proxy;
	Bundle mWebViewSavedState;
	
	private boolean mIsInitialized = false;
	/**
	 * Starts empty, so the first link built in updateFragmentUI (it always contains "?token=")
	 * differs and is loaded.
	 */
	private String mCachedUrl = "";
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mController = (AppController)getActivity().getApplication();
		mH5Proxy = (H5Proxy)getActivity();
		View currentView = inflater.inflate(R.layout.score_fragment, container,	false);
		mWebView = (WebView)currentView.findViewById(R.id.score_webview);
		initializeWebView();
		mIsInitialized = true;
		return currentView;
	}
	
	private void initializeWebView() {
		User user = mController.getCurrentUser();
		ServerInfo info = user.getServerInfo();
		String url = info.getFuncBaseUrl() + info.getTab2Folder() + "?token=" + user.getToken();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setWebViewClient(new WebViewClient() {
			private String mCurrentLoadedUrl = null;
			// Returning true stops the WebView from navigating; the host activity opens the URL
			// instead.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("Tinma", "load url in score");
				mH5Proxy.loadUrl(url);
				return true;
			}
			
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				 return super.shouldInterceptRequest(view, url);
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mCurrentLoadedUrl = url;
				LogUtils.v(url + " is loaded");
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				LogUtils.e("message is " + message);
				return super.onJsAlert(view, url, message, result);
			}
		});
	}
	
	private boolean parseNativeCall(String url) {
		return false;
	}
	public void onPause() {
		// A new Bundle is taken on each pause, so it holds the WebView state from the most recent
		// pause only.
		if (mWebView != null) {
			mWebViewSavedState = new Bundle();
			mWebView.saveState(mWebViewSavedState);
		}
		
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		// Back first steps through the WebView's history; only when that is empty does the base
		// handling run.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onBackPressed();
	}
	
	public void resumeTimer() {
		if (mWebView != null) {
			// WebView.resumeTimers resumes timers for all WebViews in the process, not only this
			// one.
			mWebView.resumeTimers();
		}
		super.resumeTimer();
	}

	@Override
	public void updateFragmentUI() {
		if (mIsInitialized) {
			User user = mController.getCurrentUser();
			ServerInfo info = user.getServerInfo();
			String link = info.getFuncBaseUrl() + info.getTab2Folder() + "?token=" + user.getToken();
			
			// Example: if the token changes from "abc" to "xyz" the link changes and the page
			// reloads; the same link is not reloaded.
			if (!mCachedUrl.equals(link) && isShowing()) {
				mCachedUrl = link;
				mWebView.loadUrl(link);
			}
		}
	}
}
