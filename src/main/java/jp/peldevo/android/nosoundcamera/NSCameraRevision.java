package jp.peldevo.android.nosoundcamera;

/**
 * Shows the revision history, laid out as NSCameraHelp.
 */
public class NSCameraRevision extends NSCameraHelp {

	@Override
	protected int getTextId() {
		return(R.string.revision_text);
	}
}
