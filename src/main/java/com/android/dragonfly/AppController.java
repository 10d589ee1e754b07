/*
 * Declares what the application object offers screens: the current user, HTTP proxy, auto-login
 * flag and server addresses.
 */
package com.android.dragonfly;

import com.android.dragonfly.meta.User;
import com.android.dragonfly.network.HttpProxy;

public interface AppController {
	public static final String LOGIN_SERVER = "http://m.school-portal.example/mobile/api/mo";
	public User getCurrentUser();
	public HttpProxy getHttpProxy();
	public boolean isAutoLogin();
	public String getLoginServer();
	public String getDataServer();
	public void updateDataServer(String newDataServer);
}
