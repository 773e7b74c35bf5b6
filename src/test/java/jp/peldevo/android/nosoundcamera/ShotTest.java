/*
 * Robolectric tests of the camera screen's shooting path: each test starts the screen through the
 * AppTest helpers, fires a shot by button, key, autofocus or capture intent, and checks the
 * results. These results are the saved JPEG, the media listing, the toast, the progress dialog and
 * the started viewer. The two nested shadows make Camera.autoFocus or Camera.takePicture throw,
 * and only tests naming them in @Config(shadows = ...) use them. After each shot, cv.isBusy() and
 * the visibility of button0p are checked together, as the pair showing whether the shutter is held
 * or given back.
 */
package jp.peldevo.android.nosoundcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

public class ShotTest extends AppTest {

	/** A camera whose autofocus cannot start. */
	@Implements(Camera.class)
	public static class NoAutoFocusCamera extends DeviceCamera {
		/**
		 * Throwing here sends a shot into the screen's handling of a focus request that cannot
		 * start, which the test expects to end in the msg_failed_af toast and a free shutter.
		 */
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			throw new RuntimeException("autoFocus failed");
		}
	}

	/** A camera that cannot take a picture. */
	@Implements(Camera.class)
	public static class NoPictureCamera extends DeviceCamera {
		/**
		 * Throwing here lets a sound mode 2 shot fail at takePicture, after which the test expects
		 * the dialog closed and the shutter free.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			throw new RuntimeException("takePicture failed");
		}
	}

	/**
	 * Robolectric's package manager shadow then reports autofocus support, so a shot takes the
	 * focus-first branch; each caller sets it before the screen starts.
	 */
	private static void autoFocusFeature() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
	}

	@Test
	public void silentShotSavesTheNextFrameAndOpensTheViewer() throws Exception {
		startBack();
		File shot = shoot(frame());
		// Fourteen digits then .jpg, the same pattern as the names the viewer tests create.
		assertTrue(shot.getName().matches("\\d{14}\\.jpg"));
		assertEquals(folder(), shot.getParentFile());
		// The save folder is named by the setting_fdir string resource.
		assertTrue(folder().getPath().endsWith(activity.getString(R.string.setting_fdir)));
		// 320x240 frame turned 90 degrees for portrait; grey Y=128 decodes to 130
		Bitmap saved = decode(shot);
		assertEquals(240, saved.getWidth());
		assertEquals(320, saved.getHeight());
		// Pixel (120, 160) is the centre of the 240x320 picture; the delta of 2 allows for JPEG
		// rounding.
		assertEquals(130, Color.red(saved.getPixel(120, 160)), 2);
		// Exactly one path listed means the shot was added to the media store once.
		assertEquals(Arrays.asList(shot.getPath()), media.paths());
		assertEquals(activity.getString(R.string.msg_complete), toast());
		// The latest dialog is the saving progress dialog, which must be dismissed, not only
		// hidden.
		ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(saving.isShowing());
		assertTrue(shadowOf(saving).hasBeenDismissed());
		Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(NSCameraIntent.class.getName(), viewer.getComponent().getClassName());
		// msg 1 is the viewer mode in which ViewerTest finds the OK button shown and the gallery
		// hidden.
		assertEquals(1, viewer.getIntExtra("msg", 0));
		assertEquals(Uri.parse("file://" + shot.getPath()), viewer.getParcelableExtra(Intent.EXTRA_STREAM));
		assertFalse(cv.isBusy());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button0p).getVisibility());
	}

	@Test
	public void frontCameraPicturesAreTurnedTheOtherWay() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		startBack();
		// a frame bright in its top half
		byte[] frame = frame();
		// With 76800 luminance bytes of a 320x240 frame followed by 38400 colour bytes, length / 3
		// is 38400, the first 120 of its 240 rows.
		Arrays.fill(frame, 0, frame.length / 3, (byte) 235);
		Bitmap back = decode(shoot(frame));
		// The back camera at 90 degrees puts the bright top of the frame on the right of the
		// 240-wide picture, at x 230, and leaves the left dark.
		assertTrue(Color.red(back.getPixel(230, 160)) > 200);
		assertTrue(Color.red(back.getPixel(10, 160)) < 200);
		click(R.id.button4);
		choose(1);
		Bitmap front = decode(shoot(frame));
		// Camera id 1 at 270 degrees turns the frame the other way, so the bright half is now on
		// the left.
		assertTrue(Color.red(front.getPixel(10, 160)) > 200);
		assertTrue(Color.red(front.getPixel(230, 160)) < 200);
	}

	@Test
	public void closingWhileSavingClosesTheDialog() throws Exception {
		startBack();
		click(R.id.button0);
		// No frame is delivered, so the save is still pending and its dialog is showing when the
		// screen is torn down.
		waitForShutterThread();
		ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(saving.isShowing());
		// Destroying the screen must close the open dialog itself.
		controller.pause().stop().destroy();
		assertFalse(saving.isShowing());
	}

	@Test
	public void everyShutterStartsAShot() throws Exception {
		// With set_shutter_full on, button1 is one of the shutters tried below.
		pref().edit().putBoolean("set_shutter_full", true).commit();
		startBack();
		Runnable[] shutters = {
			() -> activity.findViewById(R.id.button1).performClick(),
			() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)),
			() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)),
		};
		// Each shutter must mark the screen busy and show button0p until a frame arrives; the shot
		// must then finish before the next shutter is tried.
		for (Runnable shutter : shutters) {
			shutter.run();
			assertTrue(cv.isBusy());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.button0p).getVisibility());
			deliver(frame());
			assertFalse(cv.isBusy());
		}
	}

	@Test
	public void withoutPreviewTheThumbnailShowsTheShot() throws Exception {
		pref().edit().putBoolean("set_preview", false).commit();
		Bitmap thumbnail = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(Color.RED);
		// A red thumbnail from the media store shadow makes it plain on the button that the
		// picture came from the thumbnail lookup.
		ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
		startBack();
		shoot(frame());
		// With set_preview off no viewer starts; the shot shows up as button23's background
		// instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Bitmap button = ((BitmapDrawable) activity.findViewById(R.id.button23).getBackground()).getBitmap();
		assertEquals(Color.RED, button.getPixel(button.getWidth() / 2, button.getHeight() / 2));
	}

	@Test
	public void withAutofocusTheShotFollowsFocus() throws Exception {
		autoFocusFeature();
		startBack();
		click(R.id.button0);
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
		// Nothing is saved until the focus callback answers.
		assertNull(cv.getSavedFileName());
		// The callback reports failed focus, yet the shot still goes ahead.
		shadowOf(camera()).invokeAutoFocusCallback(false, camera());
		assertTrue(deliver(frame()).exists());
	}

	@Test
	@Config(shadows = NoAutoFocusCamera.class)
	public void autofocusThatCannotStartGivesTheShutterBack() {
		autoFocusFeature();
		startBack();
		click(R.id.button0);
		assertEquals(activity.getString(R.string.msg_failed_af), toast());
		assertFalse(cv.isBusy());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button0p).getVisibility());
	}

	@Test
	public void soundMode2TakesTheCameraPictureWithTheSoundOff() throws Exception {
		// Sound mode 2 takes the picture through takePicture with the preview stopped and the
		// shutter sound off.
		pref().edit().putInt("set_sound_mode", 2).commit();
		startBack();
		click(R.id.button0);
		// the shutter's thread reaches takePicture, whose stand-in answers at once on that thread
		waitForShutterThread();
		assertFalse(shadowOf(camera()).isPreviewing());
		assertFalse(shadowOf(camera()).isShutterSoundEnabled());
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// the device delivers the JPEG later, on the main thread
		cv.onPictureTaken(jpeg.toByteArray(), camera());
		// Runs the queued main-thread work, so the save finishes before the file is read.
		idle();
		Bitmap saved = decode(new File(cv.getSavedFileName()));
		// The 320x240 JPEG is saved turned to 240x320, like a preview frame, and the preview runs
		// again afterwards.
		assertEquals(240, saved.getWidth());
		assertEquals(320, saved.getHeight());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	@Config(shadows = NoPictureCamera.class)
	public void aPictureThatCannotStartGivesTheShutterBack() throws Exception {
		pref().edit().putInt("set_sound_mode", 2).commit();
		startBack();
		click(R.id.button0);
		waitForShutterThread();
		idle();
		// After the failed takePicture, the dialog is closed and the shutter is free again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(cv.isBusy());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button0p).getVisibility());
	}

	@Test
	public void focusKeyFocusesWithoutAPicture() {
		autoFocusFeature();
		startBack();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
		// Key down requests focus and key up must cancel it; no picture is taken in between.
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
		assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
		assertFalse(cv.isBusy());
		assertNull(cv.getSavedFileName());
	}

	@Test
	public void captureForAnotherAppWritesItsUriAndReturnsOk() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		Uri output = Uri.parse("content://caller/out.jpg");
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Robolectric's content resolver shadow collects whatever is written to the caller's
		// EXTRA_OUTPUT uri.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(output, written);
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output));
		shoot(frame());
		Bitmap returned = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
		// The caller receives the turned 240-wide picture.
		assertEquals(240, returned.getWidth());
		Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
		// OK from the viewer must end the screen with RESULT_OK for the calling app.
		shadowOf(activity).receiveResult(viewer, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
