/*
 * Shows the homework tab in a WebView whose address joins the server's function base URL, the
 * tab-0 folder and the user's token. Unlike the announcement tab, it loads the page as soon as the
 * view is created, or restores the saved WebView state if one exists, and it lets the back key
 * walk the page history. updateFragmentUI reloads only when the address changed, whether or not
 * the tab is showing, while forceUpdateFragmentUI always reloads. Links are handed to the host
 * activity through H5Proxy.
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

public class HomeworkFragment extends BasicFragment {

	H5Proxy mH5Proxy;
	private WebView mWebView;
	private boolean mIsInitialized = false;
	private String mCachedUrl = "";
	
	AppController mController;

	Bundle mWebViewSavedState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mController = (AppController) getActivity().getApplication();
		mH5Proxy = (H5Proxy) getActivity();
		View currentRoot = inflater.inflate(R.layout.homework_fragment,
				container, false);
		mWebView = (WebView)currentRoot.findViewById(R.id.homework_webview);

		initializeWebView();
		mIsInitialized = true;
		return currentRoot;
	}
	
	private void initializeWebView() {
		User u = mController.getCurrentUser();
		ServerInfo serverInfo = u.getServerInfo();
		String url = serverInfo.getFuncBaseUrl() + serverInfo.getTab0Folder() + "?token=" + u.getToken();
		// Caching here keeps the next updateFragmentUI from reloading the page that was just
		// loaded.
		mCachedUrl = url;
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setWebViewClient(new WebViewClient() {
			private String mCurrentLoadedUrl = null;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("Alex", "load url in home");
				mH5Proxy.loadUrl(url);
				return true;
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mCurrentLoadedUrl = url;
				
				LogUtils.v(url + " is loaded");
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				LogUtils.e("message is " + message);
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		// The Bundle saved in onPause outlives the view, so a recreated view restores its history
		// instead of fetching the start page again.
		if (mWebViewSavedState != null) {
			mWebView.restoreState(mWebViewSavedState);
		} else {
			mWebView.loadUrl(url);
		}
	}
	
	@Override
	public void onPause() {
		if (mWebView != null) {
			mWebViewSavedState = new Bundle();
			mWebView.saveState(mWebViewSavedState);
		}
		super.onPause();
	}
	
	@Override
	public boolean onBackPressed() {
		// Back is consumed while the page has history; otherwise false lets the activity handle
		// it.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onBackPressed();
	}
	
	public void resumeTimer() {
		if (mWebView != null) {
			mWebView.resumeTimers();
		}
		super.resumeTimer();
	}
	
	public void updateFragmentUI() {
		if (! mIsInitialized)
			return;
		User u = mController.getCurrentUser();
		ServerInfo serverInfo = u.getServerInfo();
		
		String url = serverInfo.getFuncBaseUrl() + serverInfo.getTab0Folder() + "?token=" + u.getToken();
		// Example: a new login that changes the token from t1 to t2 makes the address differ, so
		// the page reloads.
		if (! mCachedUrl.equals(url)) {
			mCachedUrl = url;
			mWebView.loadUrl(url);
		}
	}
	
	@Override
	public void forceUpdateFragmentUI() {
		if (! mIsInitialized)
			return;
		User u = mController.getCurrentUser();
		ServerInfo serverInfo = u.getServerInfo();
		String url = serverInfo.getFuncBaseUrl() + serverInfo.getTab0Folder() + "?token=" + u.getToken();
		// The cache is updated even though this load happens regardless of it.
		mCachedUrl = url;
		mWebView.loadUrl(url);
	}
}
