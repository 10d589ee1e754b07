/*
 * Shows the splash layout for one second, then opens MainActivity if the stored user has both a
 * token and a user name, and LoginActivity otherwise. The splash finishes itself after starting
 * the next screen, so back does not return to it.
 */
package com.android.dragonfly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.dragonfly.meta.User;
import com.example.drangonfly.R;

public class SplashActivity extends Activity {

	private AppController mController;
	private static final int SPLASH_DELAY = 1000;
	Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mController =  (DragonflyApplication)getApplication();
		setContentView(R.layout.activity_splash);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent i = new Intent();
				User mUser = mController.getCurrentUser();
			    
				// Both values must be non-empty; a token without a user name still leads to the
				// login screen.
				if (!"".equals(mUser.getToken()) && !"".equals(mUser.getUserName())) {
					i.setClass(getApplicationContext(), MainActivity.class);
					
					
				} else {
					i.setClass(getApplicationContext(), LoginActivity.class);
				}
			    startActivity(i);
			    finish();
			}
		}, SPLASH_DELAY);
	}
	
	
	

}
