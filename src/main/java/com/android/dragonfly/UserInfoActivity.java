/*
 * Profile screen that shows the current user's login name, masked password, school, class, title
 * and avatar. Tapping the name or password row opens UserInfoModifyActivity with the matching
 * modify type, and tapping the avatar shows the in-layout SingleChooser with the album and camera
 * request codes. onActivityResult sends a picked image to cropping, then uploads the cropped file
 * from a fixed path through UploadHelper. mUploadFileResultListener closes the progress dialog
 * and, on success, rewrites the avatar URL on the shared User and reloads the image.
 */
package com.android.dragonfly;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dragonfly.meta.User;
import com.android.dragonfly.protocolImpl.AsyncResultListener;
import com.android.dragonfly.protocolImpl.UploadHelper;
import com.android.dragonfly.ui.SingleChooser;
import com.android.dragonfly.utils.CommonUtils;
import com.android.dragonfly.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.example.drangonfly.R;

import java.io.File;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Distinct from REQ_PICK_FROM_ALBUM and REQ_PICK_FROM_CAMERA, so onActivityResult can tell a
	 * crop result from a pick.
	 */
	private static final int REQ_CODE_CROP = 0x10002;
	private static final int STATUS_SUCCESS		= 1;
	private static final int STATUS_FAILURE		= -1;
	private View mAvatarWrapper;
	private View mBackKey;
	private View mNameWrapper;
	private View mPwdWrapper;
	private ImageView mAvatarImg;
	private AppController mController;
	private UploadHelper mUploadHelper;
	private User mUser;
	private TextView mUserNameText;
	private TextView mUserPwdText;
	private TextView mSchoolNameText;
	private TextView mClassNameText;
	private TextView mTitleText;
	private SingleChooser mChooser;
	private ProgressDialog mProgressDialog;
	/**
	 * Each character of the password is shown as this character, so "abc12" appears as "*****".
	 */
	private char PWD_INDICATOR = '*';
	public static final int REQ_PICK_FROM_ALBUM = 0x10000;
	public static final int REQ_PICK_FROM_CAMERA = 0x10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = (AppController) getApplication();
		mUser = mController.getCurrentUser();
		mUploadHelper = new UploadHelper(mController.getHttpProxy(), mController);
		setContentView(R.layout.activity_user_info);
		mAvatarWrapper = findViewById(R.id.avatar_wrap);
		mNameWrapper = findViewById(R.id.name_wrap);
		mPwdWrapper = findViewById(R.id.pwd_wrap);
		mBackKey = findViewById(R.id.user_back);
		mBackKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivity.this.onBackPressed();
			}
		});
		mAvatarWrapper.setOnClickListener(this);
		mNameWrapper.setOnClickListener(this);
		mPwdWrapper.setOnClickListener(this);
		
		// tv/img initialization
		mAvatarImg = (ImageView) mAvatarWrapper.findViewById(R.id.user_avatar);
		mUserNameText = (TextView) mNameWrapper.findViewById(R.id.user_name);
		mUserPwdText = (TextView) mPwdWrapper.findViewById(R.id.user_pwd);
		mSchoolNameText = (TextView) findViewById(R.id.user_school);
		mClassNameText = (TextView) findViewById(R.id.user_class);
		mTitleText = (TextView) findViewById(R.id.user_title);
		mChooser = (SingleChooser) findViewById(R.id.user_chooser);
		
		// load avatar image
		String imgUrl = mUser.getAvatar();
		// A Glide failure is only logged, so the screen still opens without the avatar.
		try {
			Glide.with(this).load(imgUrl).asBitmap().into(mAvatarImg);
		} catch (Exception e) {
			LogUtils.e("Glide load failed in UserInfoActivity");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The text fields are reread from mUser on every resume, so edits made in
		// UserInfoModifyActivity show up on return.
		mUserNameText.setText(mUser.getLoginName());
		String pwd = mUser.getUserPwd();
		int len = pwd.length();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(PWD_INDICATOR);
		}
		mUserPwdText.setText(sb.toString());
		mSchoolNameText.setText(mUser.getSchoolName());
		mClassNameText.setText(mUser.getClassName());
		mTitleText.setText(mUser.getTitle());
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by identity with the wrapper views stored in onCreate.
		if (v == mAvatarWrapper) {
			showChooser(REQ_PICK_FROM_ALBUM, REQ_PICK_FROM_CAMERA);
		} else if (v == mNameWrapper) {
			Intent intent = new Intent();
			intent.setClass(this, UserInfoModifyActivity.class);
			intent.putExtra(UserInfoModifyActivity.MODIFY_TYPE, UserInfoModifyActivity.MODIFY_TYPE_USER_NAME);
			startActivity(intent);
		} else if (v ==  mPwdWrapper) {
			Intent intent = new Intent();
			intent.setClass(this, UserInfoModifyActivity.class);
			intent.putExtra(UserInfoModifyActivity.MODIFY_TYPE, UserInfoModifyActivity.MODIFY_TYPE_PWD);
			startActivity(intent);
		}
	}

	public void showChooser(int... types) {
		// Each request code passed in becomes one option of the chooser, whose result later
		// arrives in onActivityResult under that code.
		ChooserBuilder.getInstance().buildChooser(this, mChooser, types);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop closes any dialog still shown and handles nothing.
		if (resultCode == Activity.RESULT_CANCELED) {
			// The dialog shown for the pick closes when its crop is cancelled.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// The dialog is shown for every result that is not a cancel, including pick results, so it
		// stays up through the crop step.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.main_upload_photo));
		}
		mProgressDialog.show();
		
		Uri uri = null;
		String outPath = null;
		switch (requestCode) {
		case REQ_PICK_FROM_ALBUM: // album
		case REQ_PICK_FROM_CAMERA:
			// An album pick carries its content Uri in the result intent; the camera branch builds
			// the Uri from the fixed file path instead.
			if(requestCode == REQ_PICK_FROM_ALBUM){
				uri = data.getData();
				CommonUtils.getFilePath(getApplicationContext(), uri);
			} else {
				outPath = MainActivity.OUTPUT_CAMERA_PIC_PATH;
				uri = Uri.fromFile(new File(outPath));
				
			}
			ChooserBuilder.requestForCropImg(this, REQ_CODE_CROP , uri);
			break;
		case REQ_CODE_CROP: // crop
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(getString(R.string.me_update_avatar_notify));
			}
			mProgressDialog.show();
			// The cropped image is read from a fixed file path, not from the returned intent.
			outPath = MainActivity.OUTPUT_CAMERA_CROP_PATH;
			
			startAvatarUploading(outPath);
			break;
		default: 
			break;
		}
		LogUtils.v("output path is " + outPath);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void startAvatarUploading(String imageUri) {
		mUploadHelper.uploadAvatar(imageUri, mUploadFileResultListener);
	}
	
	private final AsyncResultListener<UploadHelper.UploadResult> mUploadFileResultListener = new AsyncResultListener<UploadHelper.UploadResult>() {

		@Override
		public void onRequestResult(final UploadHelper.UploadResult result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result.uploadState != STATUS_SUCCESS) {
				// failure
				Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
				return;
			}
			// success
			final User user = mController.getCurrentUser();
			// re-set user entity
			String base = user.getServerInfo().getUploadBaseUrl();
			String avartarFolder = result.avartarFolder;
			if (result.avartarFolder.startsWith("/")) {
				avartarFolder = base + result.avartarFolder;
			}
			user.setAvatar(avartarFolder);
			// The image view must be updated on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Glide.with(UserInfoActivity.this).load(user.getAvatar()).asBitmap().into(mAvatarImg);
				}
			});
		}

		@Override
		public void onError(int errorCode) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing together with the activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
