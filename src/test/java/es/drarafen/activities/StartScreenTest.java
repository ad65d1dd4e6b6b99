/*
 * Robolectric tests of the start screen. On a first run it stores the User profile, opens the name
 * and picture dialog, locks its buttons behind a progress bar for five seconds, advertises a name
 * on the AllJoyn bus and turns Wi-Fi on; a later run keeps what is stored and opens no dialog.
 * Further tests pick, crop and save a round profile picture, cancel a pick, and step through the
 * three-page tutorial. start() builds InitActivity and runs the main looper's due work.
 * Preferences and saved files persist within a test, which lets a second start() see what the
 * first left behind.
 */
package es.drarafen.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.drarafen.comms.alljoyn.AllJoynManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start screen, the name and picture dialog and the tutorial dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

	/**
	 * Builds the start screen through create, start and resume, then runs the main looper's due
	 * tasks, so its views and first-run dialog are ready.
	 */
	private static InitActivity start() {
		InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return a;
	}

	private static SharedPreferences prefs(Activity a) {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	/** The Android Wi-Fi service the app's WifiManager singleton switches */
	private static android.net.wifi.WifiManager wifi() {
		// Reads the private field mWifiManager by reflection, so the test can switch the system's
		// Wi-Fi and see what the app does with it.
		return ReflectionHelpers.getField(es.drarafen.comms.wifi.WifiManager.getInstance(), "mWifiManager");
	}

	/**
	 * Locked means both buttons unclickable and the progress bar visible; all three must hold.
	 */
	private static boolean locked(Activity a) {
		return !a.findViewById(R.id.button1).isClickable() && !a.findViewById(R.id.button2).isClickable()
				&& a.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE;
	}

	/**
	 * The name and picture dialog fragment, found by its tag; null when it was never added.
	 */
	private static DialogFragment nameAndPic(InitActivity a) {
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Name and Pic");
	}

	/**
	 * Expects a BitmapDrawable in the view; any other drawable throws ClassCastException.
	 */
	private static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void firstRunLocksButtonsOpensDialogStoresProfileTurnsWifiOnAndJoinsBus() {
		InitActivity a = start();
		// A first run stores the User profile and shows the dialog together with a profile name
		// and picture.
		assertEquals("User", prefs(a).getString(SettingsActivity.KEY_PROFILE, null));
		assertTrue(nameAndPic(a).getDialog().isShowing());
		assertEquals("Bruce Wayne", ((TextView) a.findViewById(R.id.profile_name)).getText().toString());
		assertNotNull(((ImageView) a.findViewById(R.id.profile_pic)).getDrawable());
		assertTrue(locked(a));
		// At 4900 ms the buttons are still locked; another 100 ms, 5000 in all, unlocks them and
		// hides the progress bar and its text.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(locked(a));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(a.findViewById(R.id.button1).isClickable() && a.findViewById(R.id.button2).isClickable());
		assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.textView2).getVisibility());

		// Button 1 starts the map screen and button 2 the settings screen; each started intent is
		// taken from the shadow in order.
		a.findViewById(R.id.button1).performClick();
		assertEquals(MapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.button2).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A nearby device on the bus finds the name the app advertises
		final List<String> found = new ArrayList<String>();
		// A second bus attachment searches for the app's service name; finding it shows that the
		// name is advertised.
		BusAttachment peer = new BusAttachment("peer", BusAttachment.RemoteMessage.Receive);
		peer.registerBusListener(new BusListener() {
			@Override
			public void foundAdvertisedName(String name, short transport, String namePrefix) {
				found.add(name);
			}
		});
		peer.connect();
		peer.findAdvertisedName(AllJoynManager.SERVICE_NAME);
		peer.disconnect();
		assertFalse(found.isEmpty());

		// A fresh install with Wi-Fi off: the first run turns it on
		wifi().setWifiEnabled(false);
		// Clearing the preferences makes the next start a first run again, which must turn the
		// Wi-Fi that was just switched off back on.
		prefs(a).edit().clear().commit();
		start();
		assertTrue(wifi().isWifiEnabled());
	}

	@Test
	public void laterRunKeepsProfileWifiAndOpensNoDialog() {
		InitActivity first = start();
		// A profile and name are stored as if already chosen, and Wi-Fi is switched off before the
		// second start.
		prefs(first).edit().putString(SettingsActivity.KEY_PROFILE, "Researcher")
				.putString(SettingsActivity.KEY_USER_NAME, "Bruce Banner").commit();
		wifi().setWifiEnabled(false);

		// This start finds a stored profile: no dialog, no lock, Wi-Fi left off and the stored
		// name shown.
		InitActivity a = start();
		assertNull(nameAndPic(a));
		assertFalse(locked(a));
		assertTrue(a.findViewById(R.id.button1).isClickable());
		assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
		assertEquals("Researcher", prefs(a).getString(SettingsActivity.KEY_PROFILE, null));
		assertFalse(wifi().isWifiEnabled());
		assertEquals("Bruce Banner", ((TextView) a.findViewById(R.id.profile_name)).getText().toString());
	}

	@Test
	public void pickedPictureIsCroppedShownRoundAndSavedAndNameStored() {
		InitActivity a = start();
		AlertDialog dialog = (AlertDialog) nameAndPic(a).getDialog();
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
		cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// An image row in the media store gives the pick a content URI it can return.
		Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		image.performClick();
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		// The started intent wraps a GET_CONTENT request in its EXTRA_INTENT extra.
		Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		// Returning the picked URI starts a crop activity for that URI.
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The crop result is a 200×200 red bitmap in the "image" extra.
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("image", photo));
		assertEquals(Color.RED, shown(image).getPixel(100, 100));
		// The centre (100,100) stays red and the corner (0,0) is transparent, which shows the
		// picture is drawn round.
		assertEquals(Color.TRANSPARENT, shown(image).getPixel(0, 0));

		((TextView) dialog.findViewById(R.id.name)).setText("Bruce Lee");
		// OK stores the typed name and shows both the name and the picture on the start screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("Bruce Lee", prefs(a).getString(SettingsActivity.KEY_USER_NAME, null));
		assertEquals("Bruce Lee", ((TextView) a.findViewById(R.id.profile_name)).getText().toString());
		assertEquals(Color.RED, shown((ImageView) a.findViewById(R.id.profile_pic)).getPixel(100, 100));

		// The saved picture is the profile picture of the next start, shown round
		Bitmap next = shown((ImageView) start().findViewById(R.id.profile_pic));
		assertEquals(Color.RED, next.getPixel(next.getWidth() / 2, next.getHeight() / 2));
		assertEquals(Color.TRANSPARENT, next.getPixel(0, 0));
	}

	@Test
	public void cancelledPickKeepsPictureAndStartsNoCrop() {
		InitActivity a = start();
		// The first-run dialog is dismissed and a name is stored, so tapping the profile picture
		// must reopen the dialog with that name filled in.
		nameAndPic(a).dismiss();
		prefs(a).edit().putString(SettingsActivity.KEY_USER_NAME, "Will Smith").commit();
		ImageView pic = (ImageView) a.findViewById(R.id.profile_pic);
		Drawable before = pic.getDrawable();
		pic.performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) nameAndPic(a).getDialog();
		assertEquals("Will Smith", ((TextView) dialog.findViewById(R.id.name)).getText().toString());

		dialog.findViewById(R.id.image).performClick();
		ShadowActivity sa = shadowOf(a);
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick starts no crop activity.
		assertNull(sa.getNextStartedActivityForResult());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// After OK the screen keeps the same drawable object and writes no myPic.png to the app's
		// files.
		assertSame(before, pic.getDrawable());
		assertFalse(a.getFileStreamPath("myPic.png").exists());
	}

	@Test
	public void tutorialHasThreePagesWithNextAndPrevious() {
		InitActivity a = start();
		a.findViewById(R.id.button3).performClick();
		shadowOf(getMainLooper()).idle();
		View v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		View prev = v.findViewById(R.id.prev_button);
		View next = v.findViewById(R.id.next_button);
		// Once the tutorial dialog shows, its pager holds all three pages as children, each with a
		// picture and the app name as its text.
		assertEquals(3, pager.getChildCount());
		for (int i = 0; i < 3; i++) {
			View page = pager.getChildAt(i);
			assertNotNull(((ImageView) page.findViewById(R.id.pic)).getDrawable());
			assertEquals(a.getString(R.string.app_name), ((TextView) page.findViewById(R.id.text)).getText().toString());
		}

		// Each row is {page, prev visibility, next visibility} after a step: prev is hidden on
		// page 0 and next on page 2, and a further next on the last page or prev on the first
		// changes nothing.
		int[][] forward = { { 0, View.INVISIBLE, View.VISIBLE }, { 1, View.VISIBLE, View.VISIBLE },
				{ 2, View.VISIBLE, View.INVISIBLE }, { 2, View.VISIBLE, View.INVISIBLE } };
		int[][] back = { { 1, View.VISIBLE, View.VISIBLE }, { 0, View.INVISIBLE, View.VISIBLE },
				{ 0, View.INVISIBLE, View.VISIBLE } };
		// Step 0 checks the opening state without a click; steps 1 to 3 click next and steps 4 to
		// 6 click prev, so step 4 is checked against back[0].
		for (int i = 0; i < forward.length + back.length; i++) {
			int[] want = i < forward.length ? forward[i] : back[i - forward.length];
			if (i > 0)
				(i < forward.length ? next : prev).performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals("step " + i, want[0], pager.getCurrentItem());
			assertEquals("prev at step " + i, want[1], prev.getVisibility());
			assertEquals("next at step " + i, want[2], next.getVisibility());
		}
	}
}
