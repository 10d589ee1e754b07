/*
 * Screen that edits either the current user's login name or password, depending on the int extra
 * under MODIFY_TYPE. onCreate reads that extra into mType, shows the matching inputs, and attaches
 * one text watcher and one editor listener to all four fields. The watcher enables Save only when
 * the visible fields are non-empty. Save sends the values through UploadHelper behind a progress
 * dialog. On success the callbacks update the shared User from AppController and close the screen.
 */
package com.android.dragonfly;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dragonfly.meta.User;
import com.android.dragonfly.protocolImpl.AsyncResultListener;
import com.android.dragonfly.protocolImpl.UploadHelper;
import com.example.drangonfly.R;

public class UserInfoModifyActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Values for the MODIFY_TYPE extra; onCreate treats any value other than MODIFY_TYPE_USER_NAME
	 * as password mode.
	 */
	public static final int MODIFY_TYPE_USER_NAME = 0;
	public static final int MODIFY_TYPE_PWD = 1;
	public static final String MODIFY_TYPE = "modify_type";
	/**
	 * Result code that both upload callbacks treat as success; any other uploadState takes the
	 * failure branch.
	 */
	private static final int STATE_SUCCESS = 1;

	private EditText mUserNameEditor;
	private View mPwdWrapper;
	private EditText mCurPwdEditor;
	private EditText mNewPwdEditor;
	private EditText mNewPwdConfirmEditor;
	private View mCancelBtn;
	private View mSaveBtn;
	private TextView mTypeText;

	private UploadHelper mUploadHelper;
	private AppController mController;

	// 当前修改的类型
	private int mType;

	/**
	 * Created on the first Save click and reused afterwards; it is not cancelable, so the user
	 * waits for a callback to dismiss it.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = (AppController) this.getApplication();
		mUploadHelper = new UploadHelper(mController.getHttpProxy(),
				mController);
		setContentView(R.layout.activity_user_modification);
		mUserNameEditor = (EditText) this.findViewById(R.id.modify_user_name);
		mPwdWrapper = this.findViewById(R.id.modify_pwd_wrapper);
		mCurPwdEditor = (EditText) mPwdWrapper.findViewById(R.id.modify_cur_pwd);
		mNewPwdEditor = (EditText) mPwdWrapper.findViewById(R.id.modify_new_pwd);
		mNewPwdConfirmEditor = (EditText) mPwdWrapper.findViewById(R.id.modify_new_pwd_confirm);
		mCancelBtn = this.findViewById(R.id.modify_cancel);
		mSaveBtn = this.findViewById(R.id.modify_save);
		mTypeText = (TextView) this.findViewById(R.id.modify_type);

		User user = mController.getCurrentUser();
		Intent intent = getIntent();
		// The launching intent must carry extras. If the key is absent, getInt returns 0, which
		// equals MODIFY_TYPE_USER_NAME, so the name editor is shown.
		int type = intent.getExtras().getInt(MODIFY_TYPE);
		mType = type;
		if (type == MODIFY_TYPE_USER_NAME) {
			mTypeText.setText(R.string.modify_type_name);
			// The text watcher is attached further down, so this setText does not trigger it; Save
			// is enabled explicitly even if the stored name is empty.
			mUserNameEditor.setText(user.getLoginName());
			mUserNameEditor.requestFocusFromTouch();
			mUserNameEditor.beginBatchEdit();
			mSaveBtn.setEnabled(true);
			// 默认显示用户名输入框，并且开始编辑
			mUserNameEditor.setVisibility(View.VISIBLE);
			mPwdWrapper.setVisibility(View.GONE);
			mUserNameEditor.endBatchEdit();
		} else {
			mTypeText.setText(R.string.modify_type_pwd);
			mUserNameEditor.setVisibility(View.GONE);
			mPwdWrapper.setVisibility(View.VISIBLE);
		}

		// 监听输入框
		mUserNameEditor.setOnEditorActionListener(mEditorListener);
		mCurPwdEditor.setOnEditorActionListener(mEditorListener);
		mNewPwdEditor.setOnEditorActionListener(mEditorListener);
		mNewPwdConfirmEditor.setOnEditorActionListener(mEditorListener);
		mUserNameEditor.addTextChangedListener(mTextWatcher);
		mCurPwdEditor.addTextChangedListener(mTextWatcher);
		mNewPwdEditor.addTextChangedListener(mTextWatcher);
		mNewPwdConfirmEditor.addTextChangedListener(mTextWatcher);
		// 监听按钮
		mCancelBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == mCancelBtn) {
			onBackPressed();
		} else if (v == mSaveBtn) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(getString(R.string.modify_on_progress));
			}
			if (mType == MODIFY_TYPE_PWD) {
				// 提交修改的密码
				String newPwd = mNewPwdEditor.getText().toString();
				String newPwdConfirm = mNewPwdConfirmEditor.getText().toString();
				// Only the current password is trimmed; the new password and its confirmation are
				// compared and sent exactly as typed, so "ab " and "ab" do not match.
				String curPwd = mCurPwdEditor.getText().toString().trim();
				// A mismatch only shows a toast; no request is sent and the dialog is not shown.
				if (!newPwd.equals(newPwdConfirm)) {
					Toast.makeText(this, R.string.modify_confirm_fail,
							Toast.LENGTH_LONG).show();
				} else {
					// 发送请求更改密码
					mProgressDialog.show();
					mUploadHelper.uploadNewUserPwd(curPwd, newPwd,
							newPwdConfirm, mUpdatePwdCallback);
				}
			} else if (mType == MODIFY_TYPE_USER_NAME) {
				// 提交修改的用户名
				String name = mUserNameEditor.getText().toString();
				mProgressDialog.show();
				// The name is sent untrimmed; the watcher keeps Save disabled while the field is
				// empty.
				mUploadHelper.uploadNewUserName(name, mUpdateUserNameCallback);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the activity's window goes away, since a dialog still
		// showing at destroy is reported as a leaked window.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private final AsyncResultListener<UploadHelper.UploadUserNameResult> mUpdateUserNameCallback = new AsyncResultListener<UploadHelper.UploadUserNameResult>() {

		@Override
		public void onRequestResult(UploadHelper.UploadUserNameResult result) {
			// The dialog is dismissed first on both outcomes, so after a failure the form is
			// usable again for another attempt.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result.uploadState != STATE_SUCCESS) {
				Toast.makeText(UserInfoModifyActivity.this,
						R.string.modify_name_fail, Toast.LENGTH_LONG).show();
			} else {
				// Writes the new name into the shared User, which also persists it to preferences,
				// before the screen closes.
				User user = mController.getCurrentUser();
				user.setLoginName(result.newUserName);
				// runOnUiThread runs finish on the main thread, immediately if the callback is
				// already on it.
				UserInfoModifyActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UserInfoModifyActivity.this.finish();
					}
				});
			}

		}

		@Override
		public void onError(int errorCode) {
			// Errors reuse the result path with a freshly constructed result; which branch runs
			// depends on that object's default uploadState.
			onRequestResult(new UploadHelper.UploadUserNameResult());
		}
	};

	private final AsyncResultListener<UploadHelper.UploadUserPwdResult> mUpdatePwdCallback = new AsyncResultListener<UploadHelper.UploadUserPwdResult>() {

		@Override
		public void onRequestResult(UploadHelper.UploadUserPwdResult result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (result.uploadState != STATE_SUCCESS) {
				// The message is copied into a final local so the Runnable can show the
				// server-supplied text on the main thread.
				final String msg = result.msg;
				UserInfoModifyActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}
				});
			} else {
				User user = mController.getCurrentUser();
				// setUserPwd persists the returned password to preferences through User.
				user.setUserPwd(result.newUserPwd);
				UserInfoModifyActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UserInfoModifyActivity.this.finish();
					}
				});
			}
		}

		@Override
		public void onError(int errorCode) {
			UploadHelper.UploadUserPwdResult result = new UploadHelper.UploadUserPwdResult();
			// Gives the failure toast a network-check text, since a transport error brings no
			// server message.
			result.msg = "请检查网络连接";
			onRequestResult(result);
		}
	};
	
	private final TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Recomputes Save's enabled state after every edit in any field. Name mode needs a
			// non-empty name; password mode needs all three password fields non-empty. Whitespace
			// counts as content.
			if (mType == MODIFY_TYPE_USER_NAME) {
				if (!mUserNameEditor.getText().toString().isEmpty()) {
					mSaveBtn.setEnabled(true);
				} else {
					mSaveBtn.setEnabled(false);
				}
			} else {
				// 修改密码
				if (!mCurPwdEditor.getText().toString().isEmpty()
						&& !mNewPwdEditor.getText().toString().isEmpty()
						&& !mNewPwdConfirmEditor.getText().toString().isEmpty()) {
					mSaveBtn.setEnabled(true);
				} else {
					mSaveBtn.setEnabled(false);
				}
			}
		}
	};

	private final TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// actionId is compared against the tab and enter key codes; any other id reaches
			// default and nothing happens.
			switch (actionId) {
			case KeyEvent.KEYCODE_TAB:
			case KeyEvent.KEYCODE_ENTER:
				// Focus moves current → new → confirm through the password fields; the name field
				// and the last password field toggle the soft keyboard instead.
				if (v == mUserNameEditor) {
					InputMethodManager imm = (InputMethodManager) UserInfoModifyActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else if (v == mCurPwdEditor) {
					mCurPwdEditor.clearFocus();
					mNewPwdEditor.requestFocus();
				} else if (v == mNewPwdEditor) {
					mNewPwdEditor.clearFocus();
					mNewPwdConfirmEditor.requestFocus();
				} else if (v == mNewPwdConfirmEditor) {
					InputMethodManager imm = (InputMethodManager) UserInfoModifyActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			default:
				break;
			}
			// Returning false leaves the action unconsumed, so the framework still applies its
			// default handling.
			return false;
		}
	};
}
