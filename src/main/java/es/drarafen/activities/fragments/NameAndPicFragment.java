/*
 * Builds a dialog where the user sets a display name and a profile picture. onCreateDialog shows
 * the stored picture and the name saved in the default shared preferences, with a fixed list of
 * name suggestions. Tapping the image opens a content picker whose result goes through
 * onActivityResult to a crop step and then back again. "Done" commits the name under
 * SettingsActivity.KEY_USER_NAME and passes the name and mPic to the host activity, which must
 * implement NameAndPicListener.
 */
package es.drarafen.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.android.camera.CropImageIntentBuilder;

import es.drarafen.activities.R;
import es.drarafen.activities.SettingsActivity;
import es.drarafen.utils.ImageUtils;

public class NameAndPicFragment extends DialogFragment{

	/**
	 * These request codes tell apart the picker result and the crop result in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 111;
	private static final int CROP_PICTURE = 222;
	private static final int IMAGE = 123;

	private static final String[] NAME_SUGGESTIONS = new String[] {
		"Bruce Wayne", "Bruce Banner", "Burce Springsteen", "Bruce Lee", "Alfred Hitchcok", "Will Smith"
	};
	
	private AutoCompleteTextView mNameView;
	private ImageView mImageView;
		
	private NameAndPicListener mListener;
    public interface NameAndPicListener{
    	public void onNameAndPicChanged(String username, Bitmap pic);
    }

    /**
     * Stays null until a crop succeeds, so onNameAndPicChanged gets null when the picture was not
     * changed.
     */
    private Bitmap mPic;

	/**
     * Create a new instance of NameAndPicFragment
	 */
	public static NameAndPicFragment newInstance() {
		NameAndPicFragment f = new NameAndPicFragment();

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement NameAndPicListener.
		mListener = (NameAndPicListener)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater li = getActivity().getLayoutInflater();
		View v = li.inflate(R.layout.fragment_name_and_pic, null);


		// Image
		mImageView = (ImageView) v.findViewById(R.id.image);

		// The bitmap is loaded at the pixel size of the contact image dimensions.
		int w = getActivity().getResources().getDimensionPixelOffset(R.dimen.contact_img_width);
		int h = getActivity().getResources().getDimensionPixelOffset(R.dimen.contact_img_height);
		Bitmap imgbit = ImageUtils.getProfileBitmap(getActivity(), w,h);
		mImageView.setImageBitmap(imgbit);
		
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Started from the fragment so that the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
			}
		});

		// Name
		String name = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(SettingsActivity.KEY_USER_NAME, "Bruce Wayne");
		mNameView = ((AutoCompleteTextView) v.findViewById(R.id.name));
		// When no name is stored, the fallback name from the preference read is shown.
		mNameView.setText(name);
		
		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line, NAME_SUGGESTIONS);
		mNameView.setAdapter(adapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);

		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs =	PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The name is committed before the host is told; SettingsActivity reacts to this
				// key while its listener is registered.
				prefs.edit().putString(SettingsActivity.KEY_USER_NAME, mNameView.getText().toString()).commit();
				
				mListener.onNameAndPicChanged(mNameView.getText().toString(), mPic);
				
				dialog.dismiss();
			}
		});

		return builder.create();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, such as a cancelled picker or crop, is ignored and
		// leaves the picture unchanged.
		if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
            case SELECT_PICTURE:
                Uri selectedImageUri = data.getData();
                // The URI of the picked image is passed to the crop intent, and the cropped image
                // comes back under CROP_PICTURE.
                CropImageIntentBuilder cropImage = new CropImageIntentBuilder(1, 1, 200, 200, null);
                cropImage.setDoFaceDetection(false);
                
                Intent intent = cropImage.getIntent(getActivity());
                intent.setData(selectedImageUri);
                startActivityForResult(intent, CROP_PICTURE);
                
                break;
            case CROP_PICTURE:
            	Bundle extras = data.getExtras();
                if (extras != null) {
                    // The circled copy is shown and kept in mPic, while the square cropped photo
                    // is what gets saved as the profile picture.
                    Bitmap photo = extras.getParcelable("image");
                    mPic = ImageUtils.circleBitmap(photo);
                    mImageView.setImageBitmap(mPic);  
                    
                    // Save photo so it can be used as the profile pic
        			ImageUtils.saveBitmapAsProfilePic(getActivity(), photo);
                }
            	break;
            }

		}
	}
}
