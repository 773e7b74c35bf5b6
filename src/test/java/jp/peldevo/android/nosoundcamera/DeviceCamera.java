package jp.peldevo.android.nosoundcamera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, refusing as a device does to open a camera that it does not have.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	@Implementation
	protected static Camera open(int id) {
		if (id < 0 || id >= getNumberOfCameras()) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return(ShadowCamera.open(id));
	}
}
