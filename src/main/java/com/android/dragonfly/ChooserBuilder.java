/*
 * Lets the user choose a photo source and starts the matching system activity for a result. The
 * static buildChooser shows an AlertDialog that uses MainActivity's fixed request codes, while the
 * instance form, reached through the lazily created singleton, fills a SingleChooser and takes its
 * request codes from the caller. Camera captures go to a temporary file on external storage, and
 * requestForCropImg then asks for a square JPEG crop written to MainActivity's crop path.
 */
package com.android.dragonfly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.dragonfly.ui.SingleChooser;
import com.android.dragonfly.utils.LogUtils;
import com.example.drangonfly.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooserBuilder {
	private SingleChooser mChooser;
	private static final String OUTPUT_CAMERA_PIC_PATH = Environment.getExternalStorageDirectory() + "/tmp.jpg";
	
	//Singleton holder
	private static class ChooserBuilderHolder {
		public static final ChooserBuilder mInstance = new ChooserBuilder();
	}
	
	public static ChooserBuilder getInstance() {
		return ChooserBuilderHolder.mInstance;
	}
	
	public static void buildChooser(final Activity acitivty) {
		AlertDialog.Builder builder = new AlertDialog.Builder(acitivty);
		builder.setTitle(R.string.single_choice_title);
		// Item positions in the option array map to the switch below: 0 opens the camera and 1 the
		// album; item 0 starts checked.
		builder.setSingleChoiceItems(R.array.avartar_modify_option, 0,
	            new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int item) {
	                	LogUtils.v("item " + item + " clicked");
	                    switch (item) {
					case 0:
		                getPhotoFromCamera(acitivty);
		                dialog.dismiss();
						break;
					case 1:
		                getPhotoFromAlbum(acitivty);
		                dialog.dismiss();
						break;
					default:
						break;
					}
	                }

	            }
	        );
		builder.setNegativeButton(
	                R.string.single_choice_cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                }
	            );
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void buildChooser(final Activity activity, 
			SingleChooser chooser, final int... requestCode) {
		// The listener is built only when a different chooser is passed; repeat calls with the
		// same chooser keep the activity and request codes captured the first time.
		if(mChooser != chooser) {
			this.mChooser = chooser;
			List<Integer> titleList = new ArrayList<Integer>();
			titleList.add(R.string.single_choice_item_album);
			titleList.add(R.string.single_choice_item_camera);
			titleList.add(R.string.single_choice_cancel);
			
			mChooser.buildChooser(titleList, new SingleChooser.OnItemClickedListener() {
				
				@Override
				public void onItemClicked(int index) {
					switch (index) {
					case 0:
		                ChooserBuilder.getPhotoFromAlbum(activity, requestCode[0]);
		                break;
					case 1:
		                ChooserBuilder.getPhotoFromCamera(activity, requestCode[1]);
		                break;
					default:
						break;
					}
					
					// Every index, including 2 for the cancel entry, hides the chooser.
					mChooser.hideChooser();
				}
			});

		}
		
		mChooser.showChooser();
	}
	
	
	private static void getPhotoFromAlbum(Activity activity) {
		getPhotoFromAlbum (activity, MainActivity.REQ_PICK_FROM_ALBUM);
	}
	
	private static void getPhotoFromAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
	}

	private static void getPhotoFromCamera(Activity activity) {
		getPhotoFromCamera (activity, MainActivity.REQ_PICK_FROM_CAMERA);
	}
	
	private static void getPhotoFromCamera(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(OUTPUT_CAMERA_PIC_PATH);
        // Any earlier capture is removed so the camera writes a fresh file to the EXTRA_OUTPUT
        // location.
        if (file.exists()) {
            file.delete();
        }

        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
	}
	
	public static void requestForCropImg(Activity activityContext, int requestCode, Uri mImageUri) {
        Intent intent = new Intent(MainActivity.CROP_ACTION);
        intent.setDataAndType(mImageUri, "image/*");
        File file = new File(MainActivity.OUTPUT_CAMERA_CROP_PATH);
        if (file.exists()) {
            file.delete();
        }

        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1); // 这两项为裁剪框的比例.
        intent.putExtra("noFaceDetection", true); // 取消人脸识别
        // With return-data false, the cropped image is read from OUTPUT_CAMERA_CROP_PATH rather
        // than from the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activityContext.startActivityForResult(intent, requestCode);
    }
}
