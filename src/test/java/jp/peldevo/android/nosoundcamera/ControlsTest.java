/*
 * Checks the main screen's zoom bar and its exposure, flash and camera lists against the open
 * camera's parameters, the stored settings and the toast. Each test adds cameras, starts with
 * startBack, drives views with drag, click and choose, and reads back through camera() and pref();
 * some edit the Parameters from back() after the start and expect the next list to follow the
 * edit.
 */
package jp.peldevo.android.nosoundcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

public class ControlsTest extends AppTest {

	/**
	 * Calls the listener by hand in a finger's order (touch start, a change with fromUser true,
	 * touch end), so the app sees a user drag and not only a new progress.
	 */
	private void drag(int progress) {
		SeekBar seek = (SeekBar) activity.findViewById(R.id.seek1);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seek);
		seek.setProgress(progress);
		listener.onProgressChanged(seek, progress, true);
		listener.onStopTrackingTouch(seek);
	}

	@Test
	public void draggingTheZoomBarZooms() {
		Camera.Parameters params = back();
		// Set before startBack, so the camera opened at start allows zoom up to 10.
		params.set("zoom-supported", "true");
		params.set("max-zoom", "10");
		startBack();
		drag(7);
		assertEquals(7, camera().getParameters().getZoom());
		assertEquals(10, ((SeekBar) activity.findViewById(R.id.seek1)).getMax());
	}

	@Test
	public void cameraWithoutZoomSaysSo() {
		startBack();
		drag(3);
		assertEquals(activity.getString(R.string.msg_not_zoom), toast());
		assertEquals(0, camera().getParameters().getZoom());
	}

	@Test
	public void exposureListSetsAndStoresTheChoice() {
		startBack();
		click(R.id.button2);
		// ±0 at index 4 is marked at first; index 1, the +1.5 entry, is expected to give
		// compensation 4 both on the camera and under "exposure".
		assertEquals("[＋2.0, ＋1.5, ＋1.0, ＋0.5, ±0, －0.5, －1.0, －1.5, －2.0]", items());
		assertEquals(4, checked());
		choose(1);
		assertEquals(4, camera().getParameters().getExposureCompensation());
		assertEquals(4, pref().getInt("exposure", 0));
		assertEquals(activity.getString(R.string.msg_setting), toast());
		click(R.id.button2);
		assertEquals(1, checked());
	}

	@Test
	public void exposureStepsFollowTheNarrowerSideOfTheRange() {
		Camera.Parameters params = back();
		// Either way the narrower side is 2, so five whole steps from +2.0 to -2.0 are listed, yet
		// the ends map to the camera's own limits: +2.0 to 3 then 2, and -2.0 to -2 then -3.
		int[][] ranges = {{3, -2}, {2, -3}};
		startBack();
		for (int[] range : ranges) {
			params.set("max-exposure-compensation", range[0]);
			params.set("min-exposure-compensation", range[1]);
			click(R.id.button2);
			assertEquals("[＋2.0, ＋1.0, ±0, －1.0, －2.0]", items());
			choose(0);
			assertEquals(range[0], camera().getParameters().getExposureCompensation());
			click(R.id.button2);
			choose(4);
			assertEquals(range[1], camera().getParameters().getExposureCompensation());
		}
		// A zero max leaves only ±0; with min also 0 there is no range and the button shows the
		// unsupported toast instead.
		params.set("max-exposure-compensation", 0);
		click(R.id.button2);
		assertEquals("[±0]", items());
		params.set("min-exposure-compensation", 0);
		click(R.id.button2);
		assertEquals(activity.getString(R.string.msg_nosupport), toast());
	}

	@Test
	public void flashListIsOffOnAutoWithTorchForOn() {
		Camera.Parameters params = back();
		// Four camera modes give Off, On, Auto with Auto marked; On is expected to set "torch"
		// when the camera has it.
		params.set("flash-mode-values", "auto,torch,on,off");
		startBack();
		click(R.id.button3);
		assertEquals("[Off, On, Auto]", items());
		assertEquals(2, checked());
		choose(1);
		assertEquals("torch", camera().getParameters().getFlashMode());
		assertEquals(activity.getString(R.string.camera_parameter_flash_mode_torch), toast());
		// the settings item opens the same list
		setting(2);
		assertEquals("[Off, On, Auto]", items());
		assertEquals(1, checked());
	}

	@Test
	public void flashListShowsOnlyTheCameraModes() {
		Camera.Parameters params = back();
		// Without torch, On maps to the camera's plain "on".
		params.set("flash-mode-values", "on,off");
		startBack();
		click(R.id.button3);
		assertEquals("[Off, On]", items());
		choose(1);
		assertEquals("on", camera().getParameters().getFlashMode());
		params.remove("flash-mode-values");
		click(R.id.button3);
		assertEquals(activity.getString(R.string.msg_nosupport), toast());
	}

	@Test
	public void switchingCameraReopensItWithItsOwnSettings() {
		back();
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// effect_op is camera 1's colour effect key, so only the front camera is expected to open
		// with sepia.
		pref().edit()
				.putString("effect_op", "sepia").commit();
		startBack();
		click(R.id.button4);
		assertEquals("[Back camera, Front camera]", items());
		assertEquals(0, checked());
		choose(1);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("sepia", camera().getParameters().getColorEffect());
		assertEquals(activity.getString(R.string.menu_camera_facing_front), toast());
		assertEquals(1, pref().getInt("current_camera", -1));
		click(R.id.button4);
		choose(0);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(activity.getString(R.string.menu_camera_facing_back), toast());
	}
}
