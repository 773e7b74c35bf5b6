package jp.peldevo.android.nosoundcamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows how to use the app in a scrolling text, full screen with no title.
 */
public class NSCameraHelp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView text = new TextView(this);
		text.setPadding(16, 16, 16, 16);
		text.setText(getTextId());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	/**
	 * The string shown; NSCameraRevision shows another.
	 */
	protected int getTextId() {
		return(R.string.help_text);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean rv = true;
		// Back finishes on key release, as in the other activities.
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ){
			finish();
		}else{
			rv = super.dispatchKeyEvent(event);
		}
		return(rv);
	}
}
