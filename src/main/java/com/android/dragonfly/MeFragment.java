/*
 * Shows the signed-in user's name, title, login name and avatar, and lets the user log out, open
 * the profile screen or replace the avatar. A new avatar is chosen through MainActivity's chooser,
 * comes back to onResult, goes to a crop step, and the cropped file is uploaded through
 * UploadHelper with this fragment as the listener. onRequestResult and onError close the progress
 * dialog and, on success, rewrite the avatar URL on the shared User object. mController is nulled
 * in onDestroyView, and the synchronized callbacks and updateUserInterface return early when it is
 * null, so late answers never touch views that are gone.
 */
package com.android.dragonfly;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dragonfly.meta.User;
import com.android.dragonfly.protocolImpl.AsyncResultListener;
import com.android.dragonfly.protocolImpl.UploadHelper;
import com.android.dragonfly.utils.CommonUtils;
import com.android.dragonfly.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.example.drangonfly.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class MeFragment extends BasicFragment implements AsyncResultListener<UploadHelper.UploadResult> {

	/**
	 * Read from the application in every onCreateView and cleared in onDestroyView; null is the
	 * signal that the view no longer exists.
	 */
	AppController mController;
	ImageView mAvatarImageView;
	TextView mTitleTextView;
	TextView mDisplayNameTextView;
	TextView mMeUserNameTextView;
	private ProgressDialog mProgressDialog;
	private View mLogoutBtn;
	private View mUserUpdateZone;
	/**
	 * Created once per fragment instance and kept when the view is rebuilt, because of the null
	 * check in onCreateView.
	 */
	private UploadHelper mUploadHelper;
	
	/**
	 * The three request codes must stay distinct so onResult can tell an album pick, a camera shot
	 * and a crop result apart.
	 */
	private static final int REQ_CODE_ALBUM 	= 0x10000;
	private static final int REQ_CODE_CAM 		= 0x10001;
	private static final int REQ_CODE_CROP 		= 0x10002;
	
	/**
	 * Compared with UploadResult.uploadState; any other value is handled as a failure.
	 */
	private static final int STATUS_SUCCESS		= 1;
	private static final int STATUS_FAILURE		= -1;
	
	/**
	 * Set at the end of onCreateView and never reset, so updateFragmentUI does nothing until the
	 * views exist.
	 */
	private boolean mIsIntialized = false;
	@Override
	public synchronized View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Assumes the application object is a DragonflyApplication; any other type fails here with
		// a ClassCastException.
		mController = (DragonflyApplication)getActivity().getApplication();
		if (mUploadHelper == null) {
			mUploadHelper = new UploadHelper(mController.getHttpProxy(),mController);
		}
		
		View currentView = inflater.inflate(R.layout.me_fragment, container,false);
		mLogoutBtn = currentView.findViewById(R.id.me_logout_btn);
		
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity is finished before LoginActivity starts, so going back from
				// the login screen does not return to this user's screen.
				Intent i = new Intent();
				i.setClass(getActivity().getApplicationContext(), LoginActivity.class);		    // clear current user's data.
				User currentUser = mController.getCurrentUser();
				currentUser.clearAllData(); 
				
				getActivity().finish();
				startActivity(i);
			}
		});
		
		mMeUserNameTextView = (TextView)currentView.findViewById(R.id.me_user_name);
		mController.getCurrentUser();
		
		mAvatarImageView = (ImageView)currentView.findViewById(R.id.me_avatar);
		// These request codes are the ones onResult switches on when the pick comes back.
		mAvatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showChooser(REQ_CODE_ALBUM, REQ_CODE_CAM);
			}
		});
		
		mTitleTextView = (TextView)currentView.findViewById(R.id.me_title);
		mDisplayNameTextView = (TextView)currentView.findViewById(R.id.me_name);
		mUserUpdateZone = currentView.findViewById(R.id.me_user_update_zone);
		mUserUpdateZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserInfoActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// Fills the views from whatever the User holds now; if its user name is still empty they
		// keep their layout defaults until a later refresh.
		updateUserInterface();
		
		((MainActivity)getActivity()).setUserInfoReadyListener(new MainActivity.OnUserInfoReadyListener() {
			@Override
			public void onUserInfoCallback() {
				// View updates have to run on the UI thread, so the refresh is posted there.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateUserInterface();
						
					}
				});
				
			}
		});
		mIsIntialized = true;
		return currentView;
	}
	
	@Override
	public boolean onResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			return true;
		}
		Uri uri = null;
		String outPath = null;
		switch (requestCode) {
		case REQ_CODE_ALBUM: // album
		case REQ_CODE_CAM:
			// An album pick carries its content Uri in the result intent; the camera branch does
			// not read data and builds the Uri from the fixed file path.
			if(requestCode == REQ_CODE_ALBUM){
				uri = data.getData();
				CommonUtils.getFilePath(getActivity().getApplicationContext(), uri);
			} else {
				outPath = MainActivity.OUTPUT_CAMERA_PIC_PATH;
				uri = Uri.fromFile(new File(outPath));
				
			}
			// Both sources go through cropping, and the crop result returns here under
			// REQ_CODE_CROP.
			ChooserBuilder.requestForCropImg(getActivity(), REQ_CODE_CROP , uri);
				
			break;
		case REQ_CODE_CROP: // crop
			// Created once and reused; it cannot be cancelled by the user and stays up until
			// onRequestResult or onError dismisses it.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(getString(R.string.me_update_avatar_notify));
			}
			mProgressDialog.show();
			// The cropped image is read from a fixed file path, not from the returned intent.
			outPath = MainActivity.OUTPUT_CAMERA_CROP_PATH;
			
			startAvatarUploading(outPath);
			break;
		default: 
			{
				LogUtils.v("output path is " + outPath);
				return false;
				
			}
		}
		return true;
	}
	
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			new BitmapDrawable(photo);
		}
	}
	/**
	 * The upload reports back to this fragment through onRequestResult or onError.
	 */
	private void startAvatarUploading(String imageUri) {
		mUploadHelper.uploadAvatar(imageUri, this);
		
	}

	@Override
	public synchronized void onRequestResult(final UploadHelper.UploadResult result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// The view may be gone by the time the upload answers.
		if (mController == null) {
			return;
		}
		if (result.uploadState != STATUS_SUCCESS) {
			// failure
			Toast.makeText(getActivity().getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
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
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view may be destroyed between posting this task and running it, so the image
				// view is checked again.
				if (mAvatarImageView == null) {
					return;
				}
				Glide.with(getActivity()).load(user.getAvatar()).asBitmap().into(mAvatarImageView);
			}
		});
	}

	@Override
	public synchronized void onError(int errorCode) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mController != null) {
			Toast.makeText(getActivity().getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public synchronized void onDestroyView() {
		mAvatarImageView = null;
		mTitleTextView = null;
		mDisplayNameTextView = null;
		mController = null;
		super.onDestroyView();
	}
	private void updateUserInterface() {
		synchronized (this) {
			if (mController == null) { return; }
			User user = mController.getCurrentUser();
			// An empty user name is taken as "user not loaded yet", and the views are left
			// untouched.
			if (user.getUserName().equals("")) {
				return;
			}
			mDisplayNameTextView.setText(user.getUserName());
			mTitleTextView.setText(user.getTitle());
			mMeUserNameTextView.setText(user.getLoginName());
	
			String path = user.getAvatar() ;
	
			 Uri uri = Uri.parse(path);
			 // only checks the path form; a malformed one is just logged
			 try {
				 // The URL check only logs a malformed path; Glide still loads the parsed Uri
				 // either way.
				 new URL(path);
			 } catch (MalformedURLException e) {
				e.printStackTrace();
			 }
			 LogUtils.v("avatar path is " + path);
			 Glide.with(getActivity()).load(uri).asBitmap().into(mAvatarImageView);
		}
	}
	
	public void onResume() {
		// Refreshes on every resume, so changes made to the shared User by other screens show up
		// when this fragment comes back.
		updateUserInterface();
		super.onResume();
	}

	@Override
	public void updateFragmentUI() {
		if (mIsIntialized) {
			updateUserInterface();
		}
	}
}
