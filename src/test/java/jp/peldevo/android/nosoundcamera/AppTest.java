package jp.peldevo.android.nosoundcamera;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/**
 * Runs NoSoundCamera as the host does; the tests do the device's part and nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected FakeMediaStore media;
	protected ActivityController<NoSoundCamera> controller;
	protected NoSoundCamera activity;
	protected NSCameraView cv;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
	}

	@After
	public void closeMedia() {
		media.shutdown();
	}

	/** Adds a camera to the device and returns the parameters that it will open with. */
	protected static Camera.Parameters addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		info.canDisableShutterSound = true;
		ShadowCamera.addCameraInfo(id, info);
		Camera c = Camera.open(id);
		Camera.Parameters rv = c.getParameters();
		c.release();
		return(rv);
	}

	protected NoSoundCamera start() {
		return(start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
	}

	/** Starts the activity and raises the camera view's surface. */
	protected NoSoundCamera start(Intent intent) {
		controller = Robolectric.buildActivity(NoSoundCamera.class, intent).setup();
		activity = controller.get();
		cv = (NSCameraView) activity.findViewById(R.id.vccameraview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 470);
		}
		idle();
		return(activity);
	}

	/** Adds a back camera (id 0). */
	protected static Camera.Parameters back() {
		return(addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90));
	}

	/** The app's stored settings. */
	protected static SharedPreferences pref() {
		return(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
	}

	/** Starts with the cameras added, or else a back camera (id 0), and the first-run dialog closed. */
	protected NoSoundCamera startBack() {
		if (0 == Camera.getNumberOfCameras()) {
			back();
		}
		start();
		dialog().dismiss();
		return(activity);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Camera camera() {
		return(ReflectionHelpers.getField(cv, "camera"));
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static AlertDialog dialog() {
		AlertDialog rv = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(rv);
		return(rv);
	}

	/** The marked item of the list shown. */
	protected static int checked() {
		return(dialog().getListView().getCheckedItemPosition());
	}

	protected static String toast() {
		return(ShadowToast.getTextOfLatestToast());
	}

	protected static String items() {
		return(Arrays.toString(shadowOf(dialog()).getItems()));
	}

	protected static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	/** Opens the settings menu and chooses an item of it. */
	protected void setting(int item) {
		click(R.id.button5);
		choose(item);
	}

	protected File folder() {
		return(new File(cv.getImagePath()));
	}

	/**
	 * Presses the shutter and delivers frames, as the camera does, until the picture is saved;
	 * the shutter's thread sets the frame callback a moment after the click.
	 */
	protected File shoot(byte[] frame) throws InterruptedException {
		click(R.id.button0);
		return(deliver(frame));
	}

	protected File deliver(byte[] frame) throws InterruptedException {
		for (int i = 0; i < 500 && null == cv.getSavedFileName(); i++) {
			Thread.sleep(10);
			shadowOf(camera()).invokePreviewCallback(frame);
		}
		idle();
		assertNotNull(cv.getSavedFileName());
		return(new File(cv.getSavedFileName()));
	}

	/** Waits for the shutter's thread, which NSCameraView starts without a name, to end. */
	protected static void waitForShutterThread() throws InterruptedException {
		for (int i = 0; i < 500 && shutterThreadRuns(); i++) {
			Thread.sleep(10);
		}
	}

	private static boolean shutterThreadRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if ("takePictureStandby".equals(frame.getMethodName())) {
					return(true);
				}
			}
		}
		return(false);
	}

	/** A grey NV21 frame of the open preview size. */
	protected byte[] frame() {
		Camera.Size size = cv.getSizePreview();
		byte[] rv = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(rv, (byte) 128);
		return(rv);
	}

	protected static Bitmap decode(File file) {
		return(BitmapFactory.decodeFile(file.getPath()));
	}

	/** Draws a view as the screen would. */
	protected static Bitmap draw(View view) {
		Bitmap rv = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(rv));
		return(rv);
	}
}
