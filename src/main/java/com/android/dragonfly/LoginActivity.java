/*
 * Login screen that checks that both fields are filled, then sends the credentials through
 * LoginHelper and waits behind a progress dialog. The activity itself is the result listener: a
 * status of 1 stores the login name, password, token and server info in the shared User and opens
 * MainActivity, while any other status or an error only shows a failure toast. Keyboard actions
 * move focus from the name field to the password field and submit from there. A stored login name
 * is prefilled.
 */
package com.android.dragonfly;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dragonfly.meta.User;
import com.android.dragonfly.protocolImpl.AsyncResultListener;
import com.android.dragonfly.protocolImpl.LoginHelper;
import com.android.dragonfly.ui.LogoWrapper;
import com.example.drangonfly.R;

public class LoginActivity extends Activity implements AsyncResultListener<LoginHelper.LoginResult> {

	private EditText mUserNameEdit;
	private EditText mPwdEdit;
	private Button mLoginButton;
	private ProgressDialog mProgressDialog;
	private LoginHelper mLoginHelper;
	AppController mController;
	private View mForgtPwdButton;
	private String mUserName;
	private String mPassword;
	
	/**
	 * The only status counted as success; any other value, such as 0, is treated as a failed
	 * login.
	 */
	private static final int LOGIN_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application class must be DragonflyApplication, or this cast throws
		// ClassCastException.
		mController = (DragonflyApplication) getApplication();
		setContentView(R.layout.activity_login);
		mUserNameEdit = (EditText)findViewById(R.id.login_user_text);
		mForgtPwdButton = findViewById(R.id.login_forget_pwd);
		mForgtPwdButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(DragonflyApplication.FORGET_PWD);  
				intent.setData(content_url);  
				startActivity(intent);
			}
		});
		mPwdEdit = (EditText)findViewById(R.id.login_pwd_text);
		User u = mController.getCurrentUser();
		
		if (u.getLoginName() != null && !u.getLoginName().isEmpty())
			mUserNameEdit.setText(u.getLoginName());
		final Button loginBtn = (Button)findViewById(R.id.button_login);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = mUserNameEdit.getText().toString();
				String pwd = mPwdEdit.getText().toString();
				// Kept before validation so onRequestResult can save exactly what was submitted;
				// empty input is stored too but sends no request.
				mUserName = username;
				mPassword = pwd;
				// The name is checked before the password, so only one toast appears at a time.
				if (username == null || username.isEmpty()) {
					Toast.makeText(LoginActivity.this, R.string.login_username_no_empty,
							Toast.LENGTH_SHORT).show();
				} else if (pwd == null || pwd.isEmpty()) {
					Toast.makeText(LoginActivity.this, R.string.login_pwd_no_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					tryLogin(username, pwd);
				}
			}
		});
		LogoWrapper logo = (LogoWrapper) findViewById(R.id.logo);
		logo.setDrawable(getResources().getDrawable(R.drawable.drag_trans));

		mLoginHelper = new LoginHelper(mController.getHttpProxy(), mController);
		
		TextView.OnEditorActionListener l = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// actionId is compared against the tab and enter key codes
				switch (actionId) {
				case KeyEvent.KEYCODE_TAB:
				case KeyEvent.KEYCODE_ENTER:
					// From the name field, tab or enter moves focus to the password; from the
					// password field, both toggle the soft keyboard but only enter submits.
					if (v == mUserNameEdit) {
						mPwdEdit.requestFocus();
						v.clearFocus();
					} else if (v == mPwdEdit) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						
						if (actionId == KeyEvent.KEYCODE_ENTER)
							loginBtn.performClick();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the default editor handling as well.
				return false;
			}
		};
		
		mUserNameEdit.setOnEditorActionListener(l);
		mPwdEdit.setOnEditorActionListener(l);
	}

	@Override
	public void onRequestResult(LoginHelper.LoginResult result) {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (result.Status != LOGIN_SUCCESS) {
			Toast.makeText(LoginActivity.this, R.string.login_fail,
					Toast.LENGTH_LONG).show();
		} else {
			User u = mController.getCurrentUser();
			u.setLoginName(mUserName);
			u.setToken(result.Token);
			u.setUserPwd(mPassword);
			u.updateServerInfo(result.FuncBaserUrl, result.UploadBaseUrl, result.UploadFileFolder, result.UploadHeadFolder, result.Funcs);
			Intent i = new Intent();
			// Flags the MainActivity launch with LoginHelper.MANUAL_LOGIN set to true.
			i.putExtra(LoginHelper.MANUAL_LOGIN, true);
			i.setClass(getApplicationContext(), MainActivity.class);
			startActivity(i);
			// Finishing removes the login screen from the back stack, so back from MainActivity
			// does not return here.
			finish();
		}
	}

	@Override
	public void onError(int errorCode) {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		Toast.makeText(LoginActivity.this, R.string.login_fail,
				Toast.LENGTH_LONG).show();
	}
	
	private void tryLogin(String username, String pwd) {
		// The dialog is built once and reused on later attempts.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.login_notify));
		}
		mProgressDialog.show();
		// sent after the dialog exists, so a quick answer finds it to close
		mLoginHelper.tryLogin(username, pwd, this);
	}


}
