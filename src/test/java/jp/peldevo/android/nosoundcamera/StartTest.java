/*
 * Robolectric tests of the camera screen's startup: which camera id opens and previews, whether
 * stored camera and settings preferences reach the camera, and which notice dialog shows. They
 * also check how the "ver" preference is written and what happens with no camera at all. Cameras
 * are added and preferences written before start(), since the screen reads them while it starts.
 */
package jp.peldevo.android.nosoundcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

public class StartTest extends AppTest {

	@Test
	public void startOpensTheBackCameraAndWelcomes() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		start();
		// The back camera wins even though it is id 1, after the front one.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals(activity.getString(R.string.information_text_first), shadowOf(dialog()).getMessage());
		// Starting stores version 1 under "ver".
		assertEquals(1, pref().getInt("ver", -1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button0).getVisibility());
		// Without set_shutter_full, the full-screen shutter stays hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ShutterFull).getVisibility());
	}

	@Test
	public void withoutABackCameraTheFrontOneOpens() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		start();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void storedCameraAndSettingsAreApplied() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// "First" false and "ver" 1 mark a returning user; current_camera 1 opens the front
		// camera.
		pref().edit()
				.putBoolean("First", false).putInt("ver", 1).putInt("current_camera", 1)
				.putString("effect_op", "sepia").putInt("exposure_op", -2).commit();
		start();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("sepia", camera().getParameters().getColorEffect());
		assertEquals(-2, camera().getParameters().getExposureCompensation());
		// the front camera's orientation 270 is mirrored for the display
		assertEquals(90, shadowOf(camera()).getDisplayOrientation());
	}

	@Test
	public void changedVersionShowsTheUpdateNotice() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		pref().edit()
				.putBoolean("First", false).putInt("ver", 0).commit();
		start();
		assertEquals(activity.getString(R.string.information_verup), shadowOf(dialog()).getMessage());
		assertEquals(1, pref().getInt("ver", -1));
	}

	@Test
	public void noCameraGivesAToast() {
		// No camera was added: the screen gives a toast and keeps running.
		start();
		assertEquals(activity.getString(R.string.msg_failed_camera), toast());
		assertFalse(activity.isFinishing());
	}
}
