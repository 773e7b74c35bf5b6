/*
 * Starts the real activity under Robolectric with a back camera (id 0, 90°), a front one (id 1,
 * 270°), mounted storage and a surface the size of the window, then prints the opened camera, the
 * preview size and any dialog's title, and saves the drawn screen as a PNG. Unlike AppTest it
 * registers no media provider, leaves the first-run dialog open and sizes the surface from the
 * window rather than 320x470.
 */
package jp.peldevo.android.nosoundcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs NoSoundCamera in its host, Robolectric, doing only the device's part (a back and
 * a front camera, mounted storage, the camera view's surface). Run with mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		// Both cameras are registered before the activity is built, so they are already there
		// while it starts.
		ShadowCamera.addCameraInfo(1, front);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		NoSoundCamera activity = Robolectric.buildActivity(NoSoundCamera.class, intent).setup().get();

		// the system raises the camera view's surface
		NSCameraView cv = (NSCameraView) activity.findViewById(R.id.vccameraview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cv).getFakeSurfaceHolder();
		View root = activity.getWindow().getDecorView();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			// setup() has laid out the decor view by now, so its width and height give the surface
			// the size of the whole window.
			callback.surfaceChanged(holder, 0, root.getWidth(), root.getHeight());
		}
		// Runs the work the app posted to the main thread, so the prints below see its result.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		System.out.println("open camera: " + ShadowCamera.getLastOpenedCameraId());
		System.out.println("preview size: " + cv.getSizePreview().width + " x " + cv.getSizePreview().height);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no dialog shown, "none" is printed.
		System.out.println("dialog: " + (null == dialog ? "none" : shadowOf(dialog).getTitle()));

		// A relative path, so the PNG lands under target in the working directory.
		File png = new File("target/screen.png");
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(screen));
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
