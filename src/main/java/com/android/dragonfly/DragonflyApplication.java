/*
 * Application object that creates the current user, the local data cache and the HTTP proxy once
 * at startup and serves them through AppController. Login and data server addresses live in static
 * fields, so they are shared across the process, and only the data server can be changed
 * afterward. At startup a long toast warns when no network is available.
 */
package com.android.dragonfly;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.dragonfly.meta.User;
import com.android.dragonfly.network.HttpCore;
import com.android.dragonfly.network.HttpProxy;
import com.android.dragonfly.utils.LocalDataCache;

public class DragonflyApplication extends Application implements AppController {
	private User mUser;
	private LocalDataCache mLocalDataCache;
	public static final String DEVICE = "android";
	public static final String VERSION = "1.0";
	private HttpProxy mProxy;
	private static final String DEFAULT_SERVER = "http://203.0.113.10:8080/mobile/api/mo";
	/**
	 * Both addresses start from the dragonfly.server system property and fall back to
	 * DEFAULT_SERVER when it is unset.
	 */
	private static String mLoginServer = System.getProperty("dragonfly.server", DEFAULT_SERVER);
	private static String mDataServer = System.getProperty("dragonfly.server", DEFAULT_SERVER);
	
	public static final String FORGET_PWD = "http://www.school-portal.example/lostpwd-app.jsp";

	@Override
	public void onCreate() {
		mUser = new User(getApplicationContext());
		mLocalDataCache =  new LocalDataCache(getApplicationContext());
		mProxy = new HttpCore();
		super.onCreate();
		// Runs after the fields are set, so getCurrentUser and getHttpProxy work even when the
		// device is offline.
		if (!this.isNetworkConnected(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_LONG).show();
			}
	}
	
	/**
	 * 检查网络是否可用
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
	    // A null context or no active network returns false; otherwise the active network's
	    // isAvailable decides.
	    if (context != null) {
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        if (mNetworkInfo != null) {
	            return mNetworkInfo.isAvailable();
	        }
	    }
	    return false;
	}
	@Override
	public User getCurrentUser() {
		return mUser;
	}

	@Override
	public HttpProxy getHttpProxy() {
		return mProxy;
	}

	@Override
	public boolean isAutoLogin() {
		return mLocalDataCache.isAutoLogin();
	}
	public String getLoginServer() {
		return mLoginServer;
	}
	
	public String getDataServer() {
		return mDataServer;
	}
	
	public void updateDataServer(String newDataServer) {
		mDataServer = newDataServer;
	}

}
