/*
 * Checks the app's rules one by one rather than through the screen: parameter labels, settings
 * kept per camera, preview and picture size choices, and the NV21 to RGB conversion. The size and
 * frame tests reach private NSCameraView methods by reflection, the size ones on the view that
 * startBack builds.
 */
package jp.peldevo.android.nosoundcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

public class RulesTest extends AppTest {

	@Test
	public void parameterItemTakesTheFirstMatchingGroup() {
		Application app = RuntimeEnvironment.getApplication();
		// "auto" and "off" are expected to get the antibanding labels, "torch" flash's and "shade"
		// white balance's; "vivid", which no group knows, comes back unchanged.
		assertEquals(app.getString(R.string.camera_parameter_antibanding_auto), NSCameraParameterItem.getString(app, "auto"));
		assertEquals(app.getString(R.string.camera_parameter_antibanding_off), NSCameraParameterItem.getString(app, "off"));
		assertEquals(app.getString(R.string.camera_parameter_flash_mode_torch), NSCameraParameterItem.getString(app, "torch"));
		assertEquals(app.getString(R.string.camera_parameter_white_balance_shade), NSCameraParameterItem.getString(app, "shade"));
		assertEquals("vivid", NSCameraParameterItem.getString(app, "vivid"));
	}

	@Test
	public void preferenceKeepsCamera1UnderItsOwnKeys() {
		Application app = RuntimeEnvironment.getApplication();
		// Camera 0 keeps plain keys and camera 1 the _op ones, picked by the current camera id:
		// mono and 640 set on camera 0 read as null and 0 once camera 1 is current, and camera 1's
		// picture width and zoom read as 0 back on camera 0. The grid set while on camera 1 still
		// reads true on camera 0, so it is shared.
		NSCameraPreference nscp = new NSCameraPreference(app);
		nscp.setColorEffects("mono");
		nscp.setPreviewSize(640, 480);
		nscp.setCurrentCameraID(1);
		assertNull(nscp.getColorEffects());
		assertEquals(0, nscp.getPreviewWidth());
		nscp.setColorEffects("sepia");
		nscp.setPictureSize(800, 600, 640, 480);
		nscp.setGrid(true);
		nscp.setZoomSetting(3);
		assertEquals("sepia", pref().getString("effect_op", null));
		assertEquals(800, pref().getInt("picture_w_op", 0));
		nscp.setCurrentCameraID(0);
		assertEquals("mono", nscp.getColorEffects());
		assertEquals(640, nscp.getPreviewWidth());
		assertEquals(0, nscp.getPictureWidth());
		assertEquals(0, nscp.getZoomSetting());
		NSCameraPreference again = new NSCameraPreference(app);
		assertEquals(0, again.getCurrentCameraID());
		assertEquals("mono", again.getColorEffects());
		assertEquals(true, again.isGrid());
	}

	private static String text(Camera.Size size) {
		return(size.width + "x" + size.height);
	}

	/**
	 * Calls a private size chooser by name with a list of sizes and a target width and height.
	 */
	private Camera.Size chosen(String method, List<Camera.Size> sizes, int w, int h) {
		return(ReflectionHelpers.callInstanceMethod(cv, method, ClassParameter.from(List.class, sizes),
				ClassParameter.from(int.class, w), ClassParameter.from(int.class, h)));
	}

	@Test
	public void sizeChoices() {
		startBack();
		Camera c = camera();
		List<Camera.Size> sizes = Arrays.asList(c.new Size(320, 240), c.new Size(640, 480), c.new Size(1280, 720));
		// same ratio first, then the nearest height; without that ratio the nearest height, earlier on a tie
		assertEquals("1280x720", text(chosen("getOptimalPreviewSize", sizes, 960, 540)));
		// 500x500 matches no ratio, and height 480 is nearest to 500; for 360 the heights 240 and
		// 480 tie at 120 away, and the earlier size wins.
		assertEquals("640x480", text(chosen("getOptimalPreviewSize", sizes, 500, 500)));
		assertEquals("320x240", text(chosen("getOptimalPreviewSize", sizes, 360, 360)));
		assertEquals("1280x720", text(chosen("getOptimalPictureSize", sizes, 1000, 600)));
		// the supported pictures are 320x240, 640x480 and 800x600: the nearest height wins over width
		assertEquals("640x480", text(cv.getFitPictureSize(c.new Size(1000, 480))));
		// For height 700, 600 is 100 away and 480 is 220, so 800x600 wins.
		assertEquals("800x600", text(cv.getFitPictureSize(c.new Size(800, 700))));
		// A 4:3 preview of height 500 gives 640x480; none of the sizes is 16:9, so that request
		// gives null.
		assertEquals("640x480", text(cv.getFitPreviewSize(4.0 / 3.0, 500)));
		assertNull(cv.getFitPreviewSize(16.0 / 9.0, 500));
	}

	@Test
	public void nv21FrameDecodesVBeforeUAndSharesChromaRows() {
		// A 2 by 4 frame: 8 luma bytes, all 235, then one V,U pair for each two rows. Rows 0 and 1
		// share V 255 with U 128 and come out as red; rows 2 and 3 share U 255 with V 128 and come
		// out as blue, which also shows V is read before U.
		byte[] frame = new byte[2 * 4 * 3 / 2];
		Arrays.fill(frame, 0, 8, (byte) 235);
		byte[] chroma = {(byte) 255, (byte) 128, (byte) 128, (byte) 255};
		System.arraycopy(chroma, 0, frame, 8, 4);
		int[] rgb = new int[8];
		ReflectionHelpers.callStaticMethod(NSCameraView.class, "decodeYUV420SP", ClassParameter.from(int[].class, rgb),
				ClassParameter.from(byte[].class, frame), ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 4));
		int red = 0xFFFF97FE;
		int blue = 0xFFFECDFF;
		assertArrayEquals(new int[] {red, red, red, red, blue, blue, blue, blue}, rgb);
	}
}
