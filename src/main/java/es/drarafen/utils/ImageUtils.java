package es.drarafen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import es.drarafen.activities.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ImageUtils {

	private static final String IMAGES_DIR = "images";
	/**
	 * Filename of the image of the user's profile picture
	 */
	private static final String USER_PROFILE_IMG_NAME = "myPic";
	/**
	 * The width of the stroke that surrounds the icons
	 */
	public static final float STROKE_WIDTH = 4;
	
	private static final String TAG = ImageUtils.class.getName();

	
	//--------
	// Bitmap creation methods
	//--------
	
	public static Bitmap newUserMarkerBitmap(Context context,String profile){
		Log.d(TAG, "newUserMarkerDrawable()");
		
		int width = context.getResources().getDimensionPixelOffset(R.dimen.map_marker_user_width);
		int height = context.getResources().getDimensionPixelOffset(R.dimen.map_marker_user_height);
		Bitmap bitmap = getProfileBitmap(context, width, height);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		
		p.setColor(context.getResources().getColor(R.color.user_surrounding_line));

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(STROKE_WIDTH);
		canvas.drawOval(new RectF(STROKE_WIDTH/2, 
				STROKE_WIDTH/2, 
				width-STROKE_WIDTH/2, 
				height-STROKE_WIDTH/2), p );
		
		return bitmap;		
	}
	
	public static Bitmap newMarkerBitmap(Context context,String drawableSt,String iconType,boolean highlighted){
		return newMarkerBitmap(context, drawableSt, iconType, highlighted, null);
	}
	
	public static Bitmap newMarkerBitmap(Context context,String drawableSt,String iconType,boolean highlighted,Float saturation){
		// This is kept when the name lookup below fails.
		int drawableId = R.drawable.marker_other_orange;
		try {
			// Resolves the drawable id by its resource name
			drawableId =  R.drawable.class.getField(drawableSt.toLowerCase()).getInt(null);
		} catch (Exception e){
			Log.e(TAG, e.getMessage() + " (failure to get drawable id to "+drawableSt+")");
		}
		
		int circleRadius = context.getResources().getDimensionPixelOffset(R.dimen.map_marker_circle_radius);
		int circleColor;
		// A null iconType throws here; any other unknown value gets moving_ob_none.
		if(iconType.equals("best")){
			circleColor = context.getResources().getColor(R.color.moving_ob_best);
		}else if(iconType.equals("good")){
			circleColor = context.getResources().getColor(R.color.moving_ob_good);
		}else if(iconType.equals("other")){
			circleColor = context.getResources().getColor(R.color.moving_ob_other);
		}else{
			circleColor = context.getResources().getColor(R.color.moving_ob_none);
		}		
		return newMarkerBitmap(context, drawableId, highlighted, circleColor, circleRadius,Color.WHITE,saturation);
	}	


	/**
	 * Draws a filled circle, an optional ring, then the icon, at the icon's size. A null
	 * saturation means no filter; 0 gives grey and 1 leaves colours unchanged.
	 */
	public static Bitmap newMarkerBitmap(Context context,int itemId,boolean highlighted,int circleColor,float circleRadius,int strokeColor,Float saturation){
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), itemId);
		int width = icon.getWidth();
		int height = icon.getHeight();
		Bitmap base = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(base);

		float centerX = icon.getWidth()/2;
		float centerY = icon.getHeight()/2;

		ColorMatrixColorFilter filter = null;
		if (saturation != null){
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(saturation);
			filter = new ColorMatrixColorFilter(cm);
		}

		Paint paint1 = new Paint();
		paint1.setColor(circleColor);
		if (filter != null){
			paint1.setColorFilter(filter);
		}		
		// The radius shrinks by a quarter stroke: 4 gives 1 px.
		canvas.drawCircle(centerX, centerY, circleRadius-STROKE_WIDTH/4, paint1);
		if (highlighted){
			Paint p = new Paint();
			p.setColor(strokeColor);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(STROKE_WIDTH);
			// This runs after setColor, so any alpha in strokeColor is replaced with fully opaque.
			p.setAlpha(255);
			canvas.drawOval(new RectF(STROKE_WIDTH, STROKE_WIDTH, width-STROKE_WIDTH, height-STROKE_WIDTH), p);
		}

		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setDither(true);
		if (filter != null){
			paint2.setColorFilter(filter);
		}
		// Drawn last so the icon sits over the circle and the ring.
		canvas.drawBitmap(icon, 0, 0, paint2);
		return base;
	}	
	
	//--------
	// Bitmap getters
	//--------

	/**
	 * @param width
	 * @param height
	 * @return user's profile picture from file cache
	 */
	public static Bitmap getProfileBitmap(Context context,Integer width,Integer height) {
		return getContactBitmap(context, USER_PROFILE_IMG_NAME, width,height,true);
	}		

	/**
	 * Gets contact's profile picture bitmap from file cache. Re-sizes image to (@param width, @param height)
	 * @param context to get the drawable from if no image is found for the content and returnDefault==true
	 * @param key
	 * @param width of the image
	 * @param height of the image
	 * @param returnDefault selects default image if no image is present
	 * @return
	 */
	public static Bitmap getContactBitmap(Context context,String key,Integer width,Integer height,boolean returnDefault){
		Bitmap bitmap = null;
		FileInputStream fis = null;
		if (key!=null){
			try{
				fis = context.openFileInput(key+".png");
				bitmap  = BitmapFactory.decodeStream(fis);
				fis.close();
			}catch(FileNotFoundException e){
				Log.d(TAG,"Image not present, returning default");
			}catch(IOException e){
				Log.e(TAG, e.getMessage() + " (failure to close the image of "+key+")");
			}
		}
		if(bitmap==null&&returnDefault){
			// Default picture when no saved image could be decoded.
			bitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.batman));
		}
		if((width!=null)||(height!=null)){
			bitmap = reduceImage(bitmap,width,height);
		}	
		return circleBitmap(bitmap);
	}

	/**
	 * 
	 * @param drawable
	 * @return corresponding bitmap
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}


	//--------
	// Bitmap utils
	//--------

	/**
	 * Crops a given bitmap to a circle
	 * @param bitmap to be circled
	 * @return circled bitmap
	 */
	public static Bitmap circleBitmap(Bitmap bitmap){
		if(bitmap!=null){
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(shader);

			Canvas c = new Canvas(output);
			c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
			return output;
		}
		return null;
	}

	//--------
	// File utils
	//--------


	/**
	 * @param width
	 * @param height
	 * @return serialized user's profile picture from file cache
	 */
	public static String profilePicToSerializedString(Context context,int width,int height){
		String ret = null;
		Bitmap bitmap = getProfileBitmap(context, width,height);
		if(bitmap!=null){
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			ret = Arrays.toString(byteArray);
		}
		return ret;
	}

	/**
	 * Saves the serialized picture to the given key
	 */
	public static void saveContactSerializedPicToBitmap(Context context,String serializedPic,String key){
		// Reverses profilePicToSerializedString by dropping the brackets, splitting on commas and
		// trimming. "[1, -2, 3]" gives 1, -2, 3. Each value must fit in a byte.
		String[] byteStringValues = serializedPic.substring(1, serializedPic.length()-1).split(",");
		byte[] bytes = new byte[byteStringValues.length];

		for (int i=0;i<bytes.length;i++) {
			bytes[i]=Byte.valueOf(byteStringValues[i].trim());
		}

		// Undecodable bytes give null, so nothing is written.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if(bitmap!=null){
			Log.d(TAG,"Got bitmap, saving to file (key: "+key+")");
			saveBitmapToFile(context,key, bitmap);
		}else{
			Log.e(TAG,"Could not deserialize bitmap");
		}
	}

	public static File saveBitmapAsProfilePic(Context context,Bitmap bitmap){
		return saveBitmapToFile(context, USER_PROFILE_IMG_NAME,bitmap);
	}
	
	/**
	 * Save give bitmap as contact picture for the given key
	 * @param context
	 * @param key
	 * @param bitmap
	 * @return created file
	 */
	public static File saveBitmapToFile(Context context, String key, Bitmap bitmap){
		// A null key overwrites the user's own profile picture.
		if (key==null){
			// failsafe
			key = USER_PROFILE_IMG_NAME;
		}
		try{
			// MODE_PRIVATE replaces any existing file with the same key. The returned File names
			// that same path, and any exception returns null.
			FileOutputStream fos =  context.openFileOutput(key+".png",Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			File filesDir = context.getFilesDir();
			return  new File(filesDir.getAbsolutePath() + File.separator + key+".png");
		}catch (Exception e){
			e.printStackTrace();
		}	
		return null;
	}

	/**
	 * Resizes the given bitmap to given dimensions (does not distort image).
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return reduced image, reduction depends on extreme
	 */                                                                         
	private static Bitmap reduceImage(Bitmap bitmap, int width, int height){
		if(bitmap==null){
			return null;
		}
		float scaleWidth;
		float scaleHeight;
		int newWidth;
		int newHeight;
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		if (oldWidth>oldHeight) {
			newWidth = width;
			newHeight = oldHeight * width / oldWidth;
		}else{
			newHeight = height;
			newWidth = oldWidth * height / oldHeight;
		}
		scaleWidth = ((float) newWidth) / oldWidth;
		scaleHeight = ((float) newHeight) / oldHeight;

		// create the matrix for the manipulation
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, 
				oldHeight, matrix, true);
		return resizedBitmap;
	}
}
