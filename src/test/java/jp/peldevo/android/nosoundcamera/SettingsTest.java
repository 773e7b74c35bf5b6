/*
 * Checks the settings menu opened by button5: the support options with OK and Cancel, the silent
 * mode choice, the focus, resolution and camera parameter lists, and the items that start other
 * screens. Each test picks an item with setting, answers the dialog that follows with choose or
 * press, and reads the result back from the camera, the stored preferences, the views and the
 * toast.
 */
package jp.peldevo.android.nosoundcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

	/**
	 * Clicks a button of the latest dialog and idles so its handler has run.
	 */
	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void supportOptionsApplyOnOkAndCancelDropsEdits() {
		startBack();
		// Item 0 opens a multi-choice list; entries 0, 2 and 3 are the grid, the full-screen
		// shutter and the level, stored and shown once OK is pressed.
		setting(0);
		choose(0);
		choose(2);
		choose(3);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(pref().getBoolean("set_grid", false));
		assertTrue(pref().getBoolean("set_shutter_full", false));
		assertTrue(pref().getBoolean("set_gyroscope", false));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ShutterFull).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gyro_scope).getVisibility());
		// the grid's first vertical line, a third into the 320 px wide preview
		Bitmap touch = draw(activity.findViewById(R.id.vctouchview));
		assertEquals(Color.LTGRAY, touch.getPixel(cv.getOfsX() + cv.getViewW() / 3, touch.getHeight() / 2));
		setting(0);
		choose(0);
		choose(4);
		// Cancel leaves set_grid true although entry 0 was clicked again in the dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(pref().getBoolean("set_grid", false));
		assertTrue(pref().getBoolean("set_mirror", false));
	}

	@Test
	public void silentModeChoiceExplainsAndStores() {
		startBack();
		// Entry 0 stands for mode 1 and entry 1 for mode 2, each stored under set_sound_mode and
		// explained in a dialog; each getInt default differs from the expected value, so a missing
		// key fails.
		setting(1);
		assertEquals(0, checked());
		choose(1);
		assertEquals(activity.getString(R.string.msg_mode2), shadowOf(dialog()).getMessage());
		assertEquals(2, pref().getInt("set_sound_mode", 1));
		setting(1);
		assertEquals(1, checked());
		choose(0);
		assertEquals(activity.getString(R.string.msg_mode1), shadowOf(dialog()).getMessage());
		assertEquals(1, pref().getInt("set_sound_mode", 2));
	}

	@Test
	public void focusModeListSetsAndStoresTheChoice() {
		back().set("focus-mode-values", "auto,macro,infinity");
		startBack();
		// Auto is marked at first; choosing Macro is expected on the camera, under "focus" and in
		// the toast.
		setting(3);
		assertEquals("[Auto, Macro, Infinity]", items());
		assertEquals(0, checked());
		choose(1);
		assertEquals("macro", camera().getParameters().getFocusMode());
		assertEquals("macro", pref().getString("focus", null));
		assertEquals("Macro", toast());
	}

	@Test
	public void resolutionListsPreviewSizesInMode1AndPictureSizesInMode2() {
		Camera.Parameters params = back();
		// a 16:9 picture size that no preview size matches is left out
		params.set("picture-size-values", "320x240,640x480,800x600,1280x720");
		startBack();
		// In mode 1 the list holds preview sizes and 640x480 sets the preview and preview_w. Once
		// setting(1) switches to mode 2 it holds picture sizes that some preview size matches in
		// ratio, so 800x600 joins and 1280x720 stays out; choosing it keeps the 640 preview and
		// stores both widths.
		setting(4);
		assertEquals("[320 x 240, 640 x 480]", items());
		choose(1);
		assertEquals(640, camera().getParameters().getPreviewSize().width);
		assertEquals(640, pref().getInt("preview_w", 0));
		setting(1);
		choose(1);
		setting(4);
		assertEquals("[320 x 240, 640 x 480, 800 x 600]", items());
		choose(2);
		assertEquals(800, camera().getParameters().getPictureSize().width);
		assertEquals(640, camera().getParameters().getPreviewSize().width);
		assertEquals(800, pref().getInt("picture_w", 0));
		assertEquals(640, pref().getInt("pictureview_w", 0));
	}

	@Test
	public void aStoredPreviewSizeTheCameraLacksGivesWayToASupportedOne() {
		// 123x45 is not a size the camera offers; 320 is expected instead, both stored and on the
		// camera.
		pref().edit().putInt("preview_w", 123).putInt("preview_h", 45).commit();
		startBack();
		assertEquals(320, pref().getInt("preview_w", 0));
		assertEquals(320, camera().getParameters().getPreviewSize().width);
	}

	@Test
	public void parameterListsShowTheCameraValuesAndStoreTheChoice() {
		Camera.Parameters params = back();
		String[][] lists = {
			// settings item, values key, current key, values, choice, its label, stored key
			{"5", "effect-values", "effect", "none,mono,sepia", "sepia", "Sepia", "effect"},
			{"6", "whitebalance-values", "whitebalance", "auto,daylight,shade", "shade", "Shade", "white_balances"},
			{"7", "scene-mode-values", "scene-mode", "auto,night,snow", "snow", "Snow", "scene_mode"},
			{"8", "antibanding-values", "antibanding", "auto,50hz,60hz", "60hz", "60 Hz", "antibanding"},
		};
		// Each current value is the second listed one, so index 1 is marked and index 2 is the
		// choice; the stored key can differ from the camera's, as white_balances does.
		for (String[] list : lists) {
			params.set(list[1], list[3]);
			params.set(list[2], list[3].split(",")[1]);
		}
		startBack();
		for (String[] list : lists) {
			setting(Integer.parseInt(list[0]));
			assertEquals(1, checked());
			assertEquals(list[5], shadowOf(dialog()).getItems()[2]);
			choose(2);
			assertEquals(list[4], camera().getParameters().get(list[2]));
			assertEquals(list[4], pref().getString(list[6], null));
			assertEquals(list[5], toast());
		}
		// Without effect-values the effect item shows the unsupported toast instead of a list.
		params.remove("effect-values");
		setting(5);
		assertEquals(activity.getString(R.string.msg_nosupport), toast());
	}

	@Test
	public void revisionPolicyAndInformationOpenTheirScreens() {
		startBack();
		// Items 9, 10 and 11 each start an activity, and getNextStartedActivity hands them back in
		// that order; the policy one is a view intent.
		setting(9);
		Intent revision = shadowOf(activity).getNextStartedActivity();
		setting(10);
		Intent policy = shadowOf(activity).getNextStartedActivity();
		setting(11);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals(Uri.parse("http://app.example/privacy-policy"), policy.getData());
		assertEquals(activity.getString(R.string.revision_text), shownText(NSCameraRevision.class, revision));
		assertEquals(activity.getString(R.string.help_text), shownText(NSCameraHelp.class, help));
	}

	/**
	 * Expects the intent to name the screen class, builds that screen from it and reads the
	 * TextView inside its ScrollView, then checks that Back on key release finishes it and that
	 * the text is not empty.
	 */
	private static String shownText(Class<? extends NSCameraHelp> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		NSCameraHelp shown = Robolectric.buildActivity(screen, intent).setup().get();
		ViewGroup content = (ViewGroup) shown.findViewById(android.R.id.content);
		String rv = ((TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0)).getText().toString();
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shown.isFinishing());
		assertFalse(rv.isEmpty());
		return(rv);
	}
}
