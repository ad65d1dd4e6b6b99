package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Stand-in for the CropImage library's CropImageIntentBuilder (no registry serves it): builds the
 * "com.android.camera.action.CROP" intent for a crop of the given aspect ratio and output size.
 * The caller sets the picture to crop as the intent's data. With an output URI the cropped picture
 * is written there; without one it comes back in the result.
 */
public class CropImageIntentBuilder {

	private static final String TAG = CropImageIntentBuilder.class.getName();
	private static final String ACTION_CROP = "com.android.camera.action.CROP";

	private final int mAspectX;
	private final int mAspectY;
	private final int mOutputX;
	private final int mOutputY;
	private final Uri mSaveUri;
	private boolean mDoFaceDetection = true;

	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
		mAspectX = aspectX;
		mAspectY = aspectY;
		mOutputX = outputX;
		mOutputY = outputY;
		mSaveUri = saveUri;
	}

	public CropImageIntentBuilder setDoFaceDetection(boolean doFaceDetection) {
		mDoFaceDetection = doFaceDetection;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(ACTION_CROP);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", mAspectX);
		intent.putExtra("aspectY", mAspectY);
		intent.putExtra("outputX", mOutputX);
		intent.putExtra("outputY", mOutputY);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", !mDoFaceDetection);
		if (mSaveUri != null)
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
		intent.putExtra("return-data", mSaveUri == null);
		Log.d(TAG, "Crop " + mAspectX + ":" + mAspectY + " to " + mOutputX + "x" + mOutputY);
		return intent;
	}
}
