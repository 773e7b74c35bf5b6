/*
 * Robolectric tests of NSCameraIntent, the viewer that receives a picture uri in EXTRA_STREAM and
 * a mode in "msg". The view() helpers build it and keep its controller in viewer so that a test
 * can recreate it, and touch() feeds one or two pointer gestures straight to the view. shared()
 * reads back the shown picture through the Share menu item. Mode 1 shows the OK button and hides
 * the gallery, mode 2 does the reverse.
 */
package jp.peldevo.android.nosoundcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ViewerTest extends AppTest {
	/**
	 * Controller of the last viewer built, kept for recreate().
	 */
	private ActivityController<NSCameraIntent> viewer;

	private File picture(String name) throws Exception {
		// Files go in the folder NSCameraView reports; createNewFile makes an empty file and
		// leaves an existing one as it is.
		File rv = new File(new NSCameraView(RuntimeEnvironment.getApplication(), null).getImagePath(), name);
		rv.createNewFile();
		return(rv);
	}

	/** The device's media store, which decodes the file and fails on a missing one. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			// An empty file makes BitmapFactory.decodeStream return null, which is passed on; a
			// missing one fails in openInputStream before any decode.
			InputStream in = cr.openInputStream(url);
			Bitmap rv = BitmapFactory.decodeStream(in);
			in.close();
			return(rv);
		}
	}

	private NSCameraIntent view(File file, int msg) {
		return(view(Uri.parse("file://" + file.getPath()), msg));
	}

	private NSCameraIntent view(Uri uri, int msg) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSCameraIntent.class)
				.putExtra(Intent.EXTRA_STREAM, uri).putExtra("msg", msg);
		viewer = Robolectric.buildActivity(NSCameraIntent.class, intent).setup();
		return(viewer.get());
	}

	private static int field(View view, String name) {
		// Reads a private int field of the view by name, so the names must match the view's
		// fields.
		return(ReflectionHelpers.<Integer>getField(view, name));
	}

	private static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, one per pointer, with pointer ids 0, 1, ...; an odd last value is
		// ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The arguments after coords are meta state, button state, x and y precision 1, device id,
		// edge flags, source and flags, all 0.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The picture that Share sends. */
	private static Uri shared(NSCameraIntent shown) {
		// Menu item 3 is Share; it must start an image ACTION_SEND.
		shadowOf(shown).clickMenuItem(3);
		Intent send = shadowOf(shown).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		return(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void pictureIsFittedDraggedAndPinched() throws Exception {
		View view = view(picture("20250101120000.jpg"), 1).findViewById(R.id.vcintentview);
		// the 100x100 picture, at 0.8 of the 320 px width, centred
		assertEquals(256, field(view, "img_rb_x") - field(view, "img_lt_x"), 1);
		assertEquals(32, field(view, "img_lt_x"), 1);
		int left = field(view, "img_lt_x");
		int top = field(view, "img_lt_y");
		touch(view, MotionEvent.ACTION_DOWN, 160, 235);
		touch(view, MotionEvent.ACTION_MOVE, 180, 255);
		// A one-finger drag of 20, 20 moves the picture by exactly that.
		assertEquals(left + 20, field(view, "img_lt_x"));
		assertEquals(top + 20, field(view, "img_lt_y"));
		// A second pointer goes down, with its index 1 in the action's pointer-index bits.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180, 255, 220, 255);
		touch(view, MotionEvent.ACTION_MOVE, 180, 255, 220, 255);
		touch(view, MotionEvent.ACTION_MOVE, 160, 255, 240, 255);
		// The finger gap grows from 40 to 80 px, so the 256 px width doubles to 512.
		assertEquals(512, field(view, "img_rb_x") - field(view, "img_lt_x"), 2);
	}

	@Test
	public void okReturnsOkAndDeleteRemovesFileAndRow() throws Exception {
		NSCameraIntent shown = view(picture("20250101120000.jpg"), 1);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.button08).getVisibility());
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.gallery1).getVisibility());
		shown.findViewById(R.id.button08).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
		assertTrue(shown.isFinishing());

		File file = picture("20250101130000.jpg");
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
		// A media row for the file, so that delete has a row to remove.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		shown = view(file, 1);
		shown.findViewById(R.id.button09).performClick();
		assertEquals(shown.getString(R.string.dialog_delete), shadowOf(dialog()).getMessage());
		assertTrue(file.exists());
		// Only the positive button deletes; the file is still there while the dialog is up.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(file.exists());
		assertTrue(media.paths().isEmpty());
		assertTrue(shown.isFinishing());
	}

	@Test
	public void galleryListsPicturesNewestFirstAndShowsTheTappedOne() throws Exception {
		File newest = picture("20250101120000.jpg");
		picture("IMG.PNG");
		picture("notes.txt");
		picture("noext");
		File older = picture("20240101120000.jpg");
		NSCameraIntent shown = view(newest, 2);
		Gallery gallery = (Gallery) shown.findViewById(R.id.gallery1);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.button08).getVisibility());
		// Three of the five files are listed: the two .jpg files and IMG.PNG, but not notes.txt
		// nor the file without an extension; position 2 is the older .jpg.
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 2, 2);
		assertEquals(Uri.parse("file://" + older.getPath()), shared(shown));
		// recreated, it shows the picture it showed last
		viewer.recreate();
		assertEquals(Uri.parse("file://" + older.getPath()), shared(viewer.get()));
		// a picture that is no file in a folder has an empty gallery
		Uri row = Uri.parse("content://media/external/images/media/1");
		shown = view(row, 2);
		assertEquals(0, ((Gallery) shown.findViewById(R.id.gallery1)).getAdapter().getCount());
		assertEquals(row, shared(shown));
	}

	@Test
	@Config(shadows = DeviceMedia.class)
	public void picturesThatCannotBeReadLeaveTheViewerUsable() throws Exception {
		File good = picture("20250101120000.jpg");
		FileOutputStream out = new FileOutputStream(good);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		picture("20240101120000.jpg");
		NSCameraIntent shown = view(good, 2);
		((Gallery) shown.findViewById(R.id.gallery1)).performItemClick(null, 1, 1);
		assertEquals(shown.getString(R.string.msg_exception), toast());
		assertEquals(Uri.parse("file://" + good.getPath()), shared(shown));
		NSCameraIntentView view = (NSCameraIntentView) shown.findViewById(R.id.vcintentview);
		assertTrue(view.startView("file://" + good.getPath()));
		// startView reports whether the picture could be shown; after a failed load, a touch must
		// still be handled.
		assertFalse(view.startView("file://" + good.getPath() + ".gone"));
		touch(view, MotionEvent.ACTION_DOWN, 160, 235);
	}

	@Test
	public void menuSharesThePictureAndShowsHelp() throws Exception {
		File file = picture("20250101120000.jpg");
		NSCameraIntent shown = view(file, 1);
		assertEquals(Uri.parse("file://" + file.getPath()), shared(shown));
		// Menu item 4 shows the help text.
		shadowOf(shown).clickMenuItem(4);
		assertEquals(shown.getString(R.string.information_view_text), shadowOf(dialog()).getMessage());
	}

	@Test
	public void unreadablePictureClosesTheViewer() {
		// Without EXTRA_STREAM there is no picture, so the viewer gives a toast and closes.
		NSCameraIntent shown = Robolectric.buildActivity(NSCameraIntent.class,
				new Intent(RuntimeEnvironment.getApplication(), NSCameraIntent.class).putExtra("msg", 1)).setup().get();
		assertEquals(shown.getString(R.string.msg_failed), toast());
		assertTrue(shown.isFinishing());
	}
}
