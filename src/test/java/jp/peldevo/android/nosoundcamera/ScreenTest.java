/*
 * Checks what the main screen shows around the preview: icons and saved pictures turned by
 * accelerometer readings, the level drawn from them, the thumbnail button opening a saved picture,
 * the banner, interstitial and analytics logs, the Back key and the letterbox. Readings go through
 * the shadow sensor manager to the listeners the activity registered; views are judged by running
 * their animations to the end or drawing them into bitmaps.
 */
package jp.peldevo.android.nosoundcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenTest extends AppTest {

	/**
	 * Messages logged under a tag, in logging order.
	 */
	private static List<String> log(String tag) {
		List<String> rv = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			rv.add(item.msg);
		}
		return(rv);
	}

	/** The angle that a view's animation leaves it turned at. */
	private static int turned(View view) {
		Animation anim = view.getAnimation();
		anim.initialize(10, 10, 10, 10);
		Transformation t = new Transformation();
		// The call at time 0 starts the animation and the one 10000 ms later lands past the end of
		// any shorter one, so the matrix holds the final turn; a 90° turn has scale x 0 and skew y
		// 1, and atan2 gives 90.
		anim.getTransformation(0, t);
		anim.getTransformation(10000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return((int) Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))));
	}

	/**
	 * It must be added to the sensor manager before startBack so the activity can register for it.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private static SensorManager sensors() {
		return((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** Sends an accelerometer reading to the listeners that the app registered. */
	private void tilt(float x, float y, float z) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
	}

	@Test
	public void turningTheDeviceTurnsTheIconsAndThePicture() throws Exception {
		shadowOf(sensors()).addSensor(accelerometer);
		startBack();
		assertTrue(shadowOf(sensors()).hasListener(activity, accelerometer));
		// Gravity along x puts the device on its side: the icons turn 90° and the saved picture is
		// 320 wide, against 240 upright.
		tilt(9f, 0f, 0f);
		assertEquals(90, turned(activity.findViewById(R.id.button0)));
		assertEquals(90, turned(activity.findViewById(R.id.button5)));
		Bitmap landscape = decode(shoot(frame()));
		assertEquals(320, landscape.getWidth());
		// lying flat turns nothing; upright turns back
		tilt(0f, 2f, 9.5f);
		assertEquals(90, turned(activity.findViewById(R.id.button2)));
		tilt(0f, 9f, 2f);
		assertEquals(0, turned(activity.findViewById(R.id.button2)));
		assertEquals(240, decode(shoot(frame())).getWidth());
	}

	@Test
	public void levelFollowsTheReadings() {
		// set_gyroscope turns the level on; before any reading the pixel 40 px above the touch
		// view's centre is not red.
		pref().edit().putBoolean("set_gyroscope", true).commit();
		shadowOf(sensors()).addSensor(accelerometer);
		startBack();
		View touch = activity.findViewById(R.id.vctouchview);
		Point centre = new Point(touch.getWidth() / 2, touch.getHeight() / 2);
		assertNotEquals(Color.RED, draw(touch).getPixel(centre.x, centre.y - 40));
		// upright and level: the spokes stand straight and turn red
		tilt(0f, 9.81f, 0f);
		assertEquals(Color.RED, draw(touch).getPixel(centre.x, centre.y - 40));
	}

	@Test
	public void thumbnailOpensTheNewestPicture() throws Exception {
		startBack();
		click(R.id.button23);
		// The folder is empty at first, so the toast says there is no picture.
		assertEquals(activity.getString(R.string.msg_nopicture), toast());
		String[] names = {"20240101120000.jpg", "20250101120000.jpg", "20260101120000.png", "2027.txt"};
		for (String name : names) {
			new File(folder(), name).createNewFile();
		}
		new File(folder(), "20280101120000.jpg").mkdir();
		// names[1], the later of the two .jpg files, is expected, passing over the .png, the .txt
		// and a directory with a still later .jpg name; the viewer gets it as a file URI with msg
		// 2.
		click(R.id.button23);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(NSCameraIntent.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, viewer.getIntExtra("msg", 0));
		assertEquals(Uri.parse("file://" + new File(folder(), names[1]).getPath()), viewer.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void noBannerDuringTheTrial() {
		startBack();
		// During the trial the banner stays invisible and nothing is logged under its tag.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.adMob).getVisibility());
		assertTrue(log("AdView").isEmpty());
	}

	@Test
	public void bannerAfterTheTrial() {
		// With first_time eight days back the banner is expected visible; start is used, as
		// startBack asserts that a dialog exists to dismiss.
		pref().edit()
				.putBoolean("First", false).putInt("ver", 1)
				.putLong("first_time", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adMob).getVisibility());
		assertEquals(1, log("AdView").size());
	}

	@Test
	public void interstitialAfterEveryThirdShotAnalyticsAndBack() throws Exception {
		startBack();
		// Three shots, each followed by pause and resume, give one interstitial log, and three
		// more pauses without shots add none. Stopping logs activityStop as the second analytics
		// entry, and Back on key release finishes.
		assertEquals("[activityStart NoSoundCamera]", log("EasyTracker").toString());
		for (int i = 0; i < 3; i++) {
			shoot(frame());
			controller.pause().resume();
		}
		assertEquals(1, log("InterstitialAd").size());
		for (int i = 0; i < 3; i++) {
			controller.pause().resume();
		}
		assertEquals(1, log("InterstitialAd").size());
		controller.pause().stop();
		assertEquals("activityStop NoSoundCamera", log("EasyTracker").get(1));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void letterboxIsTiledWithBgAndFramed() {
		startBack();
		View touch = activity.findViewById(R.id.vctouchview);
		// The band is taller than the 5 px frame; its middle shows the bg tile colour, and the row
		// at ofsY is the frame's dark top edge.
		assertTrue(cv.getOfsY() > 5);
		assertEquals(Color.rgb(46, 59, 78), draw(touch).getPixel(touch.getWidth() / 2, cv.getOfsY() / 2));
		// the 5 px frame's dark top edge, its lines blended over bg
		int frame = draw(touch).getPixel(touch.getWidth() / 2, cv.getOfsY());
		assertTrue(Color.red(frame) < 32 && Color.green(frame) < 32 && Color.blue(frame) < 40);
	}

	@Test
	public void noLetterboxWhenThePreviewFillsTheDisplay() {
		Point display = new Point();
		Camera.Parameters params = addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		((android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(display);
		// The display size turned to landscape is offered as a preview size and stored as the
		// chosen one, so the preview fills the display: no vertical offset and a transparent pixel
		// where the frame would be.
		params.set("preview-size-values", "320x240,640x480," + display.y + "x" + display.x);
		pref().edit()
				.putInt("preview_w", display.y).putInt("preview_h", display.x).commit();
		startBack();
		View touch = activity.findViewById(R.id.vctouchview);
		assertEquals(0, cv.getOfsY());
		assertEquals(0, draw(touch).getPixel(touch.getWidth() / 2, 5));
	}
}
