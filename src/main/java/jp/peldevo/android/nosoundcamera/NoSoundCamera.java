/*
 * Runs the camera screen: it stacks a touch view over a camera view, links both to one shared
 * preferences object, and turns buttons, hardware keys, the zoom seek bar and settings dialogs
 * into camera-view calls. Most setting changes are paired with a preference write so the choice
 * persists. A shot goes through pushShutter, which locks the shutter controls and hands a callback
 * to the touch view; when the picture is done, the callback unlocks them and either opens a
 * preview screen or refreshes the thumbnail button. Accelerometer readings rotate the buttons and
 * can feed a level display. The banner is hidden for seven days after first run, and an
 * interstitial is tried on resume once three or more successful shots have built up.
 */
package jp.peldevo.android.nosoundcamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoSoundCamera extends Activity implements SensorEventListener {

	private static final boolean ENABLE_FINAL_DIALOG = false;
	/**
	 * Number of successful shots after which onResume tries to show the interstitial before
	 * resuming normally.
	 */
	private static final int ENABLE_AD_SHUTTER_COUNT = 3;
	/**
	 * Length of the no-banner period, in milliseconds, counted from the first_time preference.
	 */
	private static final long ENABLE_AD_TIME = 604800000L; // 7days

	private NSCameraView cv;
	private NSTouchView tv;
	private NSCameraPreference nscp;
	private boolean bSensor = false;
	private SensorManager sensorManager;
	/**
	 * Orientation state tested and flipped by onSensorChanged; it starts true and is passed to the
	 * camera view whenever it changes.
	 */
	private boolean bTate = true;
	private AdView adView = null;
	private InterstitialAd adInterstitial = null;
	private boolean bFinish = false;
	private List<Size> sizeSupported = new ArrayList<Size>();
	private List<String> strColorEffect = new ArrayList<String>();
	private List<String> strWhiteBalance = new ArrayList<String>();
	private List<String> strSceneMode= new ArrayList<String>();
	private List<String> strAntibanding = new ArrayList<String>();
	/**
	 * Index 0 holds the camera's maximum exposure compensation and index 1 its minimum; both are
	 * filled each time the exposure dialog opens and read again when an item is picked.
	 */
	private int nExposureParameter[] = new int[2];
	/**
	 * How many steps the exposure dialog shows on each side of zero; it is reset to 4 and then
	 * clamped to the smaller magnitude of the camera's maximum and minimum.
	 */
	private int nExposureNumber = 4;
	private float fExposureMax = 2;
	/**
	 * Raw flash mode strings in the order the flash dialog lists them, so a picked index maps back
	 * to the mode to set; at most three entries are used.
	 */
	private String strFlashMode[] = new String[3];
	/**
	 * Set while the focus key is held and autofocus has started, so key repeats do not start
	 * autofocus again.
	 */
	private boolean bAutoFocusNow = false;
	/**
	 * Mirrors whether the shutter controls are enabled; the Enter key shoots only while this is
	 * true.
	 */
	private boolean bShutterIcon = true;
	private boolean bTrial;
	/**
	 * Counts successful shutter presses since the last interstitial check in onResume.
	 */
	private int shutter_count;
	/**
	 * True when another app launched this screen with an output URI, so confirming the preview
	 * returns a result to that caller.
	 */
	private boolean bIntented = false;

	@TargetApi(Build.VERSION_CODES.FROYO)
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set display
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// create camera view
		cv = (NSCameraView) findViewById(R.id.vccameraview);

		// create touch view
		View touchview = getLayoutInflater().inflate(R.layout.maintv, null);
		// The touch view is added on top of the layout so it overlays the camera view, and the two
		// are cross-linked below so each can call the other.
		addContentView(touchview, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		tv = (NSTouchView) findViewById(R.id.vctouchview);
		Context context = getApplicationContext();
		cv.setInstTouchView(tv);
		tv.setInstCameraView(cv);

		// create preference
		nscp = new NSCameraPreference(this);
		// One preference object is shared by both views and this activity, so a setting written
		// here is the one they read.
		cv.setInstPreference(nscp);
		tv.setInstPreference(nscp);

		// init
		shutter_count = 0;
		bTrial = false;
		bShutterIcon = true;

		// check when first or new versions.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = pref.edit();
		// First run shows the welcome dialog and stores the version and first_time; later runs
		// compare the stored version with the current one and show the upgrade dialog only when
		// they differ.
		boolean First = pref.getBoolean("First", true);
		long now = System.currentTimeMillis();
		long first_time = pref.getLong("first_time", now);
		if(true == First){
			// set information
			showFirstRunInformation();
			// set version
			ed.putBoolean("First", false);
			int ver = getVersionCode(context);
			ed.putInt("ver", ver);
			ed.putLong("first_time", now);
			ed.commit();
		}else{
			int preVer = pref.getInt("ver", -1);
			int ver = getVersionCode(context);
			if(ver != preVer){
				// set information
				showVersionUpInformation();
				// set version
				ed.putInt("ver", ver);
				ed.commit();
			}
		}
		// Example: with first_time stored three days ago, now is earlier than first_time plus
		// seven days, so bTrial becomes true and isEnableAds hides the banner.
		if(now < first_time + ENABLE_AD_TIME ) bTrial = true;

		// intent
		try{
			// When a caller supplies MediaStore.EXTRA_OUTPUT, the camera view is told to save to
			// that URI; any failure reading the extra is ignored and the screen runs as a normal
			// camera.
			Uri uri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if(null != uri){
				bIntented = true;
				cv.setFnameUri(uri);
			}
		}catch (Exception e){}

		// set button
		Button btShutter = (Button)findViewById(R.id.button0);
		// Every control handler checks cv.isBusy() first, so presses during a capture or camera
		// change are dropped rather than queued.
		btShutter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if( ! cv.isBusy() ){
					pushShutter(nscp.isFocus());
				}
			}
		});
		Button btShutterFull = (Button)findViewById(R.id.button1);
		btShutterFull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if( ! cv.isBusy() ){
					pushShutter(nscp.isFocus());
				}
			}
		});
		SeekBar seek1 = (SeekBar)findViewById(R.id.seek1);
		seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Only user drags change zoom; this skips progress changes made by setSeekBar's own
			// setProgress calls.
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
				if( ! cv.isBusy() ){
					if( fromUser ){
						seekZoom(progress);
					}
				}
			}
			public void onStartTrackingTouch(SeekBar seek) {
				if( ! cv.isBusy() ){
					// Passing true makes setSeekBar show a toast when the current camera has no
					// zoom.
					setSeekBar(true);
				}
			}
			public void onStopTrackingTouch(SeekBar seek) {
				if( ! cv.isBusy() ){
					// Re-reads the zoom the camera actually applied and saves it to the
					// preferences.
					setSeekBar();
				}
			}
		});
		Button bt2 = (Button)findViewById(R.id.button2);
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if( ! cv.isBusy() ){
					changeExposureSetting();
				}
			}
		});
		Button bt3 = (Button)findViewById(R.id.button3);
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if( ! cv.isBusy() ){
					changeFlashSetting();						
				}
			}
		});
		Button bt4 = (Button)findViewById(R.id.button4);
		bt4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if( ! cv.isBusy() ){
					changeCamera();
				}
			}
		});
		Button bt5 = (Button)findViewById(R.id.button5);
		bt5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if( ! cv.isBusy() ){
					selectPreference();
				}
			}
		});
		Button bt23 = (Button)findViewById(R.id.button23);
		bt23.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if( ! cv.isBusy() ){
					preView();
				}
			}
		});

		// create admob
		bAutoFocusNow = false;
		adView = (AdView) findViewById(R.id.adMob);
		dispAds();

		// set animation
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.ad);
		adView.startAnimation(anim);

		// create interstitial ad
		adInterstitial = new InterstitialAd(this);
		adInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Loads an interstitial now so it may be ready by the time onResume wants to show one.
		requestInterstitial();

		// Gyrorscope
		bFinish = false;
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		bTate = true;
		setGyroscope();
		changeShutterButton();

		// setting display orientation
		if( Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT ){
			int rot = getWindowManager().getDefaultDisplay().getRotation();
			cv.setDisplayOrientation( rot );
		}

		ImageView bg = (ImageView)findViewById(R.id.viewbackground);
		bg.setVisibility( View.INVISIBLE );
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing in this class sets bFinish to true, so the else branch is the one that runs.
		if( true == bFinish ){
			finish();
		}else{
			if( shutter_count >= ENABLE_AD_SHUTTER_COUNT ){
				shutter_count = 0;
				// When the interstitial is shown, resumeProcess is skipped; since shutter_count is
				// already back to 0, the next onResume takes the else branch and registers the
				// sensors.
				if( ! displayInterstitial() ) resumeProcess();
			}else{
				// Starts a new ad load when none is ready, so the next check after three shots has
				// a chance to find one.
				if( ! adInterstitial.isLoaded() ) requestInterstitial();
				resumeProcess();
			}
		}
	}

	private void resumeProcess(){
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			if(sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				// Registers every accelerometer in the list at a 100000 microsecond (0.1 s)
				// sampling period; bSensor records that onStop must unregister.
				sensorManager.registerListener(this, sensor, 100000);
				bSensor = true;
			}
		}
		setButtonPreviewImage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		// The listener is removed only if resumeProcess registered it.
		if(true == bSensor){
			sensorManager.unregisterListener(this);
			bSensor = false;
		}
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before the activity, and the camera view and camera are closed
		// after super.onDestroy.
		if(null != adView) adView.destroy();
		super.onDestroy();
		cv.closeView();
		cv.cameraClose();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts as true, so every branch except the last consumes the key and keeps it from the
		// default handling.
		boolean rv = true;
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ){
			finish();
		}else if( ! cv.isBusy() && ! bAutoFocusNow && nscp.isFocus() && event.getKeyCode() == KeyEvent.KEYCODE_FOCUS && event.getAction() == KeyEvent.ACTION_DOWN ){
			bAutoFocusNow = true;
			cv.goAutoFocus(false);
		}else if( ! cv.isBusy() && event.getKeyCode() == KeyEvent.KEYCODE_FOCUS && event.getAction() == KeyEvent.ACTION_UP ){
			bAutoFocusNow = false;
			cv.cancelAutoFocus();
		}else if( ! cv.isBusy() && event.getKeyCode() == KeyEvent.KEYCODE_CAMERA && event.getAction() == KeyEvent.ACTION_DOWN ){
			// The camera key always shoots without autofocus, whatever the focus preference says.
			pushShutter(false);
		}else if( ! cv.isBusy() && bShutterIcon && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ){
			pushShutter(nscp.isFocus());
		}else{
			rv = super.dispatchKeyEvent(event);
		}
		return rv;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				float gravity[] = event.values.clone();
				Animation anim = null;
				Animation anim0 = null;
				if( bTate ){
					// Axis readings are truncated to int before comparing. Example: gravity {9.5,
					// 0.4, 1.2} gives 9, 0 and 1, which meets x>1, y<3 and |z|<8, so the state
					// flips to false. The reverse test needs x<3 and y>1, so readings between the
					// two tests change nothing.
					if( 1<(int)gravity[0] && 3>(int)gravity[1] && 8>Math.abs((int)gravity[2]) ){
						bTate = false; 
						anim0 = AnimationUtils.loadAnimation(this, R.anim.yoko);
						anim = AnimationUtils.loadAnimation(this, R.anim.yoko);
					}
				}else{
					if( 3>(int)gravity[0] && 1<(int)gravity[1] && 8>Math.abs((int)gravity[2]) ){
						bTate = true; 
						anim0 = AnimationUtils.loadAnimation(this, R.anim.tate);
						anim = AnimationUtils.loadAnimation(this, R.anim.tate);
					}
				}
				// The animations are started only when the state flipped, so a steady orientation
				// does not restart them on every reading.
				if(null != anim){
					Button bt0 = (Button)findViewById(R.id.button0);
					Button bt2 = (Button)findViewById(R.id.button2);
					Button bt3 = (Button)findViewById(R.id.button3);
					Button bt4 = (Button)findViewById(R.id.button4);
					Button bt5 = (Button)findViewById(R.id.button5);
					Button bt23 = (Button)findViewById(R.id.button23);
					// The first button gets its own animation instance while the other five share
					// one.
					bt0.startAnimation(anim0);
					bt2.startAnimation(anim);
					bt3.startAnimation(anim);
					bt4.startAnimation(anim);
					bt5.startAnimation(anim);
					bt23.startAnimation(anim);
					cv.setTate(bTate);
				}
				// Raw gravity values go to the touch view on every reading while the level option
				// is on, even when the orientation did not change.
				if( nscp.isGyroscope() ) tv.GyroScope(gravity);
			}
	}

	/**
	 * Returns true only if a loaded interstitial was shown; onResume uses false to continue with
	 * resumeProcess.
	 */
	public boolean displayInterstitial() {
		boolean rv;
		if (adInterstitial.isLoaded()) {
			adInterstitial.show();
			rv = true;
		}else{
			rv = false;
		}
		return rv;
	}

	private void requestInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		adInterstitial.loadAd(adRequest);
	}

	private void dispAds(){
		if( isEnableAds() ){
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}else{
			adView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Ads are enabled only outside the trial period, so the banner stays hidden for the first
	 * seven days after first run.
	 */
	private boolean isEnableAds(){
		boolean rv = false;
		if( ! bTrial ) rv = true;
		return rv;
	}

	/**
	 * Opens the newest saved JPEG from the image folder, or shows the no-picture toast when the
	 * folder cannot be read, holds no JPEG, or the file is gone.
	 */
	private void preView(){
		String file_name = getCurrentImageFilePath();
		if(null != file_name){
			File fname = new File(file_name);
			if(fname.exists()){
				showPicture(file_name);
			}else{
				Toast.makeText( this, R.string.msg_nopicture, Toast.LENGTH_SHORT ).show();
			}
		}else{
			Toast.makeText( this, R.string.msg_nopicture, Toast.LENGTH_SHORT ).show();
		}
	}

	private void showPicture(String file_name){
		Intent intent = new Intent(this, NSCameraIntent.class);
		// The msg extra 2 marks a plain view of an existing picture, unlike the value 1 used by
		// dispPreview for a just-taken shot.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+file_name));
		intent.putExtra("msg", 2);
		startActivity(intent);
	}

	/**
	 * was_af tells the touch view whether to autofocus before capture. On success the count is
	 * raised and the controls stay locked until callbackDoneGetPicture unlocks them; on failure
	 * they are unlocked at once and the focus-failed toast is shown.
	 */
	private void pushShutter(boolean was_af){
		enShutterButton(false);
		boolean success = tv.goShutter(was_af, new callbackDoneGetPicture());
		if( success ){
			shutter_count += 1;
		}else{
			enShutterButton(true);
			Toast.makeText( this, R.string.msg_failed_af, Toast.LENGTH_SHORT ).show();
		}
		// Clears the focus-key flag after an autofocus shot, so the next focus key press can start
		// autofocus again.
		if(was_af) bAutoFocusNow = false;
	}

	private void enShutterButton(boolean enable_button){
		bShutterIcon = enable_button;
		Button bt0p = (Button)findViewById(R.id.button0p);
		Button bt1p = (Button)findViewById(R.id.button1p);
		SeekBar seek1 = (SeekBar)findViewById(R.id.seek1);
		// Enabling hides the two overlay buttons and unlocks the zoom bar. Disabling shows them,
		// with the focusing text only when focus support is on, and locks zoom during the shot.
		if( enable_button ){
			bt0p.setVisibility(View.INVISIBLE);
			bt1p.setVisibility(View.INVISIBLE);
			seek1.setEnabled(true);
		}else{
			bt0p.setVisibility(View.VISIBLE);
			if( nscp.isFocus() ){
				bt1p.setText(R.string.button_focusing);
			}else{
				bt1p.setText("");
			}
			bt1p.setVisibility(View.VISIBLE);
			seek1.setEnabled(false);
		}
	}

	private void changeCamera(){
		if( Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT ){
			// info[0] and info[1] are read as the back and front camera positions, with -1 meaning
			// absent; num counts the present ones. Example: info {0, 1} gives num 2 and the list
			// back then front, and the camera ID preselects the active one.
			int[] info = cv.getCameraInfo();
			final int currentSetting = cv.getCameraID();
			int num = 0;
			if( -1 != info[0] ){
				num += 1;
			}
			if( -1 != info[1] ){
				num += 1;
			}
			String[] item = new String[num];
			for(int i=0;i<num;i++){
				if( i == info[0] ){
					item[i] = getString(R.string.menu_camera_facing_back);
				}
				if( i == info[1] ){
					item[i] = getString(R.string.menu_camera_facing_front);
				}
			}
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.change);
			ad.setTitle(R.string.menu_camera_facing);
			ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item){
					dialog.cancel();
					setCamera(item);
				}
			});
			ad.show();
		}else{
			Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Picking the active camera does nothing. Otherwise zoom is reset before the switch, so the
	 * old camera drops to 0, and again after it, so the seek bar is rebuilt from the new camera's
	 * zoom range.
	 */
	private void setCamera(int item){
		if( item != cv.getCameraID() ){
			resetZoom();
			cv.changeCamera(item);
			resetZoom();
			tv.dispOut();
		}
	}

	private void selectPreference(){
		String[] item = {
				getString(R.string.menu_support),
				getString(R.string.menu_silent),
				getString(R.string.menu_flash),
				getString(R.string.menu_focus),
				getString(R.string.menu_resolution),
				getString(R.string.menu_effect),
				getString(R.string.menu_white_balance),
				getString(R.string.menu_scene),
				getString(R.string.menu_antibanding),
				getString(R.string.menu_revision_information),
				getString(R.string.menu_privacy_policy),
				getString(R.string.menu_infomation)
				};
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.setting);
		ad.setTitle(R.string.menu_setting);
		ad.setItems(item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item){
				dialog.cancel();
				// The case numbers follow the order of the item array above, so adding or moving a
				// menu entry means changing both; index 11 and anything past it fall to showHelp.
				switch( item ){
				case 0: changeSupportSetting(); break;
				case 1: selectShutterTone(); break;
				case 2: changeFlashSetting(); break;
				case 3: changeFocusSetting(); break;
				case 4: changePictureSize(); break;
				case 5: changeEffectSetting(); break;
				case 6: changeWhiteBalanceSetting();break;
				case 7: changeSceneModeSetting();break;
				case 8: changeAntibandingSetting();break;
				case 9: showRevision();break;
				case 10: showPrivacyPolicy();break;
				default: showHelp(); break;
				}
			}
		});
		ad.show();
	}

	/**
	 * Working copy of the six support options while their dialog is open; its order must match the
	 * item labels and the indexes read in setSupportSetting.
	 */
	boolean bSupportChecked[] = new boolean[6];

	private void changeSupportSetting(){
		String[] item = {
				getString(R.string.menu_support_grid),
				getString(R.string.menu_support_focus),
				getString(R.string.menu_support_shutter),
				getString(R.string.menu_support_gyro),
				getString(R.string.menu_support_mirror),
				getString(R.string.menu_support_preview)
		};
		// The array is reloaded from the preferences each time the dialog opens, so ticks left
		// behind by a Cancel are discarded.
		bSupportChecked = new boolean[] {
				nscp.isGrid(),
				nscp.isFocus(),
				nscp.isShutterFull(),
				nscp.isGyroscope(),
				nscp.isMirror(),
				nscp.isPreview()
		};
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.setting);
		ad.setTitle(R.string.menu_support);
		// Not cancelable, so the dialog ends only through OK, which applies the ticks, or Cancel,
		// which leaves the preferences untouched.
		ad.setCancelable(false);
		ad.setMultiChoiceItems(item, bSupportChecked , new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				bSupportChecked[which] = isChecked;
			}
		});
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setSupportSetting();
			}
		});
		ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		ad.show();
	}

	private void setSupportSetting(){
		nscp.setGrid(bSupportChecked[0]);
		nscp.setFocus(bSupportChecked[1]);
		nscp.setShutterFull(bSupportChecked[2]);
		nscp.setGyroscope(bSupportChecked[3]);
		nscp.setMirror(bSupportChecked[4]);
		nscp.setPreview(bSupportChecked[5]);
		// After the flags are saved, the level icon and the second shutter button are shown or
		// hidden to match, and the touch view redraws.
		setGyroscope();
		changeShutterButton();
		tv.dispOut();
	}

	private void setGyroscope(){
		ImageView gs = (ImageView)findViewById(R.id.gyro_scope);
		if( nscp.isGyroscope() ){
			gs.setVisibility(View.VISIBLE);
		}else{
			gs.setVisibility(View.INVISIBLE);
		}
	}

	private void changeShutterButton(){
		FrameLayout fl0 = (FrameLayout)findViewById(R.id.ShutterButton);
		FrameLayout fl1 = (FrameLayout)findViewById(R.id.ShutterFull);
		// The main shutter frame is always visible; only the second shutter frame depends on the
		// preference.
		if( nscp.isShutterFull() ){
			fl0.setVisibility(View.VISIBLE);
			fl1.setVisibility(View.VISIBLE);
		}else{
			fl0.setVisibility(View.VISIBLE);
			fl1.setVisibility(View.INVISIBLE);
		}
	}

	private void selectShutterTone(){
		String[] item = {getString(R.string.menu_mode1), getString(R.string.menu_mode2)};
		final int currentSetting;
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		// Sound mode 1 preselects the first entry and any other value the second; both branches
		// use the same icon.
		if(1 == nscp.getSoundMode()){
			currentSetting = 0;
			ad.setIcon(R.drawable.setting);
		}else{
			currentSetting = 1;
			ad.setIcon(R.drawable.setting);
		}
		ad.setTitle(R.string.menu_silent);
		ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item){
				dialog.cancel();
				setShutterTone(item);
			}
		});
		ad.show();
	}

	private void setShutterTone(int item){
		switch(item){
		case 0:
			// Mode 1 builds the preview size from the stored preview width and height, then takes
			// the picture size the camera view fits to that preview.
			AlertDialog.Builder ad0 = new AlertDialog.Builder(this);
			ad0.setIcon(R.drawable.setting);
			ad0.setTitle(R.string.menu_mode1);
			ad0.setMessage(R.string.msg_mode1);
			ad0.setCancelable(false);
			ad0.setPositiveButton("OK", null);
			ad0.show();
			nscp.setSoundMode(1);
			cv.setSizePreview( cv.getSearchPreviewSize( nscp.getPreviewWidth(), nscp.getPreviewHeight() ) );
			Size optimalSize = cv.getFitPictureSize( cv.getSizePreview() );
			cv.setSizePicture( optimalSize );
			break;
		default:
			// Mode 2 looks up both sizes from the stored preferences, the preview from the
			// picture-view size and the picture from the picture size.
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.setting);
			ad.setTitle(R.string.menu_mode2);
			ad.setMessage(R.string.msg_mode2);
			ad.setCancelable(false);
			ad.setPositiveButton("OK", null);
			ad.show();
			nscp.setSoundMode(2);
			cv.setSizePreview( cv.getSearchPreviewSize( nscp.getPictureViewWidth(), nscp.getPictureViewHeight() ) );
			cv.setSizePicture( cv.getSearchPictureSize( nscp.getPictureWidth(), nscp.getPictureHeight() ) );
			break;
		}
		// Zoom is reset around changeSize for the same reason as in setCamera, since the zoom
		// range is re-read once the sizes change.
		resetZoom();
		cv.changeSize();
		resetZoom();
		tv.dispOut();
	}

	private void changePictureSize(){
		List<Size> sizeTemp = new ArrayList<Size>();
		Size currentSize;
		// In mode 1 the resolution list is the supported preview sizes and the preview is the size
		// being edited; in other modes it is the picture sizes and the picture size.
		if( 1 != nscp.getSoundMode() ){
			sizeTemp = cv.getSizeSupportedPicture();
			currentSize = cv.getSizePicture();
		}else{
			sizeTemp = cv.getSizeSupportedPreview();
			currentSize = cv.getSizePreview();
		}
		try{
			int i = 0;
			int currentSetting = 0;
			String[] item = new String[ sizeTemp.size() ];
			sizeSupported.clear();
			for(Size size:sizeTemp){
				// Preselects the entry whose width and height match the current size, falling back
				// to the first entry when none match.
				if(currentSize.width == size.width && currentSize.height == size.height) currentSetting = i;
				// sizeSupported keeps the listed sizes in dialog order so setPictureSize can map
				// the picked index back to a Size.
				sizeSupported.add( size );
				item[i++] = size.width + " x " + size.height;
			}
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.setting);
			ad.setTitle(R.string.menu_resolution);
			ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item){
					dialog.cancel();
					setPictureSize(item);
				}
			});
			ad.show();
		}catch(Exception ex){
			Toast.makeText(this, getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
		}
	}

	private void setPictureSize(int item){
		if( 1 != nscp.getSoundMode() ){
			// Example: picking 4000 x 3000 gives a ratio of 1.333, and the camera view returns a
			// preview size fitted to that ratio and height. Both sizes are then saved.
			double targetRatio=(double)sizeSupported.get(item).width / sizeSupported.get(item).height;
			Size optimalSize = cv.getFitPreviewSize(targetRatio, sizeSupported.get(item).height);
			cv.setSizePreview(optimalSize);
			cv.setSizePicture(sizeSupported.get(item));
			nscp.setPictureSize(sizeSupported.get(item).width, sizeSupported.get(item).height, optimalSize.width, optimalSize.height);
		}else{
			// In mode 1 the pick is the preview size, and the picture size is fitted to it; only
			// the preview size is saved.
			Size optimalSize = cv.getFitPictureSize(sizeSupported.get(item));
			cv.setSizePreview(sizeSupported.get(item));
			cv.setSizePicture(optimalSize);
			nscp.setPreviewSize(sizeSupported.get(item).width, sizeSupported.get(item).height);
		}
		resetZoom();
		cv.changeSize();
		resetZoom();
		tv.dispOut();
	}

	/**
	 * Raw focus mode strings in dialog order, so the index picked in the dialog maps back to the
	 * camera parameter.
	 */
	private List<String> strFocusMode = new ArrayList<String>();
	private void changeFocusSetting(){
		List<String> strTemp= cv.getSupportedFocusModes();
		final String currentFocusMode;
		currentFocusMode = cv.getFocusMode();
		try{
			int i = 0;
			int currentSetting = 0;
			// Anything thrown while building the list or dialog falls to the catch and shows the
			// not-supported toast instead of a dialog.
			String[] item = new String[ strTemp.size() ];
			strFocusMode.clear();
			for(String str:strTemp){
				if(currentFocusMode.equals(str)) currentSetting = i;
				strFocusMode.add( str );
				// The dialog shows a readable label for each mode string, while strFocusMode keeps
				// the raw value that is passed to the camera.
				item[i++] = NSCameraParameterItem.getString(this, str );
			}
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.setting);
			ad.setTitle(R.string.menu_focus);
			ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item){
					dialog.cancel();
					setFocusMode(item);
				}
			});
			ad.show();
		}catch(Exception ex){
			Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
		}
	}

	private void setFocusMode(int item){
		// Each setter of this kind applies the value to the camera and saves it to the
		// preferences, so the choice survives a restart.
		cv.setFocusMode( strFocusMode.get(item) );
		nscp.setFocusMode( strFocusMode.get(item) );
	}

	private void changeEffectSetting(){
		List<String> strTemp= cv.getSupportedColorEffects();
		final String currentEffect;
		currentEffect = cv.getColorEffects();
		try{
			int i = 0;
			int currentSetting = 0;
			String[] item = new String[ strTemp.size() ];
			// Same pattern as the focus dialog: strColorEffect keeps the raw values in dialog
			// order for setColorEffects.
			strColorEffect.clear();
			for(String str:strTemp){
				if(currentEffect.equals(str)) currentSetting = i;
				strColorEffect.add( str );
				item[i++] = NSCameraParameterItem.getString(this, str );
			}
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.setting);
			ad.setTitle(R.string.menu_effect);
			ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item){
					dialog.cancel();
					setColorEffects(item);
				}
			});
			ad.show();
		}catch(Exception ex){
			Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
		}
	}

	private void setColorEffects(int item){
		cv.setColorEffects( strColorEffect.get(item) );
		nscp.setColorEffects( strColorEffect.get(item) );
	}

	private void changeWhiteBalanceSetting(){
		List<String> strTemp= cv.getSupportedWhiteBalances();
		final String currentWhiteBalance;
		currentWhiteBalance = cv.getWhiteBalances();
		try{
			int i = 0;
			int currentSetting = 0;
			String[] item = new String[ strTemp.size() ];
			// Same pattern again, with strWhiteBalance holding the raw values in dialog order.
			strWhiteBalance.clear();
			for(String str:strTemp){
				if(currentWhiteBalance.equals(str)) currentSetting = i;
				strWhiteBalance.add( str );
				item[i++] = NSCameraParameterItem.getString(this, str );
			}
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.setting);
			ad.setTitle(R.string.menu_white_balance);
			ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item){
					dialog.cancel();
					setWhiteBalances(item);
				}
			});
			ad.show();
		}catch(Exception ex){
			Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
		}
	}

	private void setWhiteBalances(int item){
		cv.setWhiteBalances( strWhiteBalance.get(item) );
		nscp.setWhiteBalances( strWhiteBalance.get(item) );
	}

	private void changeSceneModeSetting(){
		List<String> strTemp= cv.getSupportedSceneModes();
		final String currentSceneMode;
		currentSceneMode = cv.getSceneMode();
		try{
			int i = 0;
			int currentSetting = 0;
			String[] item = new String[ strTemp.size() ];
			// strSceneMode is rebuilt on each open, so the indexes always match the dialog
			// currently shown.
			strSceneMode.clear();
			for(String str:strTemp){
				if(currentSceneMode.equals(str)) currentSetting = i;
				strSceneMode.add( str );
				item[i++] = NSCameraParameterItem.getString(this, str );
			}
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.setting);
			ad.setTitle(R.string.menu_scene);
			ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item){
					dialog.cancel();
					setSceneMode(item);
				}
			});
			ad.show();
		}catch(Exception ex){
			Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
		}
	}

	private void setSceneMode(int item){
		cv.setSceneMode( strSceneMode.get(item) );
		nscp.setSceneMode( strSceneMode.get(item) );
	}

	private void changeAntibandingSetting(){
		List<String> strTemp= cv.getSupportedAntibanding();
		final String currentAntibanding;
		currentAntibanding = cv.getAntibanding();
		try{
			int i = 0;
			int currentSetting = 0;
			String[] item = new String[ strTemp.size() ];
			// strAntibanding holds the raw values in dialog order for setAntibanding.
			strAntibanding.clear();
			for(String str:strTemp){
				if(currentAntibanding.equals(str)) currentSetting = i;
				strAntibanding.add( str );
				item[i++] = NSCameraParameterItem.getString(this, str );
			}
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.setting);
			ad.setTitle(R.string.menu_antibanding);
			ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item){
					dialog.cancel();
					setAntibanding(item);
				}
			});
			ad.show();
		}catch(Exception ex){
			Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
		}
	}

	private void setAntibanding(int item){
		cv.setAntibanding( strAntibanding.get(item) );
		nscp.setAntibanding( strAntibanding.get(item) );
	}

	/**
	 * Drag values are ignored on cameras that report no zoom.
	 */
	private void seekZoom(int value){
		if( cv.isZoom() ) setZoom(value);
	}

	private void resetZoom(){
		if( cv.isZoom() ){
			setZoom(0);
			setSeekBar();
		}
	}

	private void setZoom(int item){
		cv.setZoom(item);
	}

	private void setSeekBar(){
		setSeekBar(false);
	}

	/**
	 * Reads the camera's zoom range and value into the seek bar and saves the value. A camera
	 * without zoom, or with a maximum of 0, leaves the bar at 0 of 0, and the no-zoom toast
	 * appears only when msg is true.
	 */
	private void setSeekBar(boolean msg){
		boolean zoom = true;
		int max = 0;
		int current = 0;
		if( cv.isZoom() ){
			max = cv.getMaxZoom();
			current = cv.getZoom();
			if( 0 == max ) zoom = false;
		}else{
			zoom = false;
		}
		SeekBar seek1 = (SeekBar)findViewById(R.id.seek1);
		seek1.setMax(max);
		seek1.setProgress(current);
		nscp.setZoomSetting(current);
		if( true == msg && false == zoom ){
			Toast.makeText(this, getString(R.string.msg_not_zoom), Toast.LENGTH_SHORT).show();
		}
	}

	private void changeExposureSetting(){
		if( ! cv.isExposureCompensation() ){
			Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
		}else{
			nExposureParameter[0] = cv.getMaxExposureCompensation();
			nExposureParameter[1] = cv.getMinExposureCompensation();
			nExposureNumber = 4;
			fExposureMax = 2;

			int max= Math.abs( nExposureParameter[0] );
			int min= Math.abs( nExposureParameter[1] );
			// Clamps the steps per side to the smaller magnitude. Example: maximum 2 and minimum
			// -3 give 2 and 3; 2 > 3 is false, so the else branch sets the step count and the
			// label maximum to 2.
			if( max > min ){
				if( nExposureNumber > min ){
					nExposureNumber = min;
					fExposureMax = min;
				}
			}else{
				if( nExposureNumber > max ){
					nExposureNumber = max;
					fExposureMax = max;
				}
			}

			int current = cv.getExposureCompensation();
			try{
				int i = 0;
				int currentSetting = nExposureNumber;
				// The list has a step count on each side plus zero. Example with 12 and -12: 9
				// entries from +2.0 down to -2.0 in 0.5 steps, matching compensation values 12, 9,
				// 6, 3, 0, -3, -6, -9, -12.
				String[] item = new String[ nExposureNumber * 2 + 1 ];
				for(i=0;i<nExposureNumber*2+1;i++){
					int ev;
					if(nExposureNumber>i){
						// Integer division truncates toward zero. Example with maximum 2, minimum
						// -3 and 2 steps: index 3 gives -3*1/2 = -1, and index 4 gives -3.
						ev = nExposureParameter[0]*(nExposureNumber-i)/nExposureNumber;
						item[i] = String.format("＋%.1f", (nExposureNumber-i)*(fExposureMax/nExposureNumber) );
					}else if(nExposureNumber<i){
						ev = nExposureParameter[1]*(i-nExposureNumber)/nExposureNumber;
						item[i] = String.format("－%.1f", (i-nExposureNumber)*(fExposureMax/nExposureNumber) );
					}else{
						ev = 0;
						item[i] = "±0";
					}
					// Preselects the entry whose computed value equals the camera's current
					// compensation; with no match it stays on the middle ±0 entry.
					if(ev == current) currentSetting = i;
				}
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setIcon(R.drawable.ev);
				ad.setTitle(R.string.menu_exposure);
				ad.setSingleChoiceItems(item, currentSetting, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item){
						dialog.cancel();
						setExposureCompensation(item);
					}
				});
				ad.show();
			}catch(Exception ex){
				Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setExposureCompensation(int item){
		int setting = 0;
		// Uses the same formula as the dialog, so the picked index gives the value its label stood
		// for; the middle index gives 0. With a step count of 0, only one item exists, neither
		// branch runs and 0 is set.
		if(nExposureNumber>item){
			setting = nExposureParameter[0]*(nExposureNumber-item)/nExposureNumber;
		}else if(nExposureNumber<item){
			setting = nExposureParameter[1]*(item-nExposureNumber)/nExposureNumber;
		}
		cv.setExposureCompensation(setting);
		nscp.setExposureCompensation(setting);
	}

	private void changeFlashSetting(){
		boolean hw_flash = false;
		try{
			List<String> item_list = new ArrayList<String>();
			List<String> strTemp= cv.getSupportedFlashModes();
			final String current_flash = cv.getFlashModes();
			int current_setting = 0;
			int support_flash_mode = 0;
			String flash_on_mode = "";
			// Sets bit 1 for off, bit 2 for on and bit 4 for auto. Torch always becomes the on
			// mode, and on is used only while torch has not been seen. Example: off, on, auto,
			// torch gives mask 7 with torch as the on mode.
			for(String str:strTemp){
				if( str.equals( "off" ) ){
					support_flash_mode |= 1;
				}else if( str.equals( "torch" ) ){
					flash_on_mode = str;
					support_flash_mode |= 2;
				}else if( str.equals( "on" ) && 2 != (support_flash_mode & 2) ){
					flash_on_mode = str;
					support_flash_mode |= 2;
				}else if( str.equals( "auto" ) ){
					support_flash_mode |= 4;
				}
			}
			int i;
			int flash_mode_num = 0;
			for(i=0;i<3;i++){
				int tmp = 0x01 << i;
				// Each pass masks one bit, so the result is 0 or that bit's value, and entries
				// come out in the order off, on, auto for whatever the mask holds.
				if( 1 == (support_flash_mode & (tmp)) ){
					strFlashMode[ flash_mode_num ] = "off";
					item_list.add( getString(R.string.menu_off) );
					if( current_flash.equals( "off" ) ) current_setting = flash_mode_num;
					flash_mode_num += 1;
				}else if( 2 == (support_flash_mode & (tmp)) ){
					strFlashMode[ flash_mode_num ] = flash_on_mode;
					item_list.add( getString(R.string.menu_on) );
					if( current_flash.equals( "on" ) || current_flash.equals( "torch" )  ) current_setting = flash_mode_num;
					flash_mode_num += 1;
				}else if( 4 == (support_flash_mode & (tmp)) ){
					strFlashMode[ flash_mode_num ] = "auto";
					item_list.add( getString(R.string.menu_auto) );
					if( current_flash.equals( "auto" ) ) current_setting = flash_mode_num;
					flash_mode_num += 1;
				}
			}
			i = 0;
			String[] item = new String[ item_list.size() ];
			for(String str:item_list){
				item[i++] = str;
			}
			// When the camera lists none of the three modes, a toast replaces the dialog.
			if( 0 <flash_mode_num ){
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setIcon(R.drawable.flash);
				ad.setTitle(R.string.menu_flash);
				ad.setSingleChoiceItems(item, current_setting, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item){
						dialog.cancel();
						setFlashModes(item);
					}
				});
				ad.show();
			}else{
				Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex){
			// A failure on API 9 and above shows the not-supported toast; on older devices it
			// falls through to the plain off/on dialog driven by hardwareFlash.
			if( Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT ){
				Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
			}else{
				hw_flash = true;
			}
		}
		if( hw_flash ){
			String[] item = {
					getString(R.string.menu_off),
					getString(R.string.menu_on)
					};
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.setting);
			ad.setTitle(R.string.menu_flash);
			ad.setItems(item, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item){
					dialog.cancel();
					setHardwareFlash(item);
				}
			});
			ad.show();
		}
	}

	private void setFlashModes(int item){
		// Sets the raw mode saved in strFlashMode for the picked index; unlike the other setters,
		// nothing is written to the preferences.
		cv.setFlashModes( strFlashMode[item] );
	}

	private void setHardwareFlash(int item){
		// Index 0 means off and any other index means on; a false result from the camera view
		// shows the not-supported toast.
		boolean turnon = (0!=item);
		if( ! cv.hardwareFlash(turnon) ){
			Toast.makeText(this, getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passed to the touch view with each shot; it runs when capture finishes, unlocks the shutter
	 * controls and then shows the result.
	 */
	public class callbackDoneGetPicture implements NSCameraInterface {
		public void doneGetPicture(){
			enShutterButton(true);
			dispPreview();
		}
	}

	/**
	 * With the preview option on, a saved file opens the preview screen for result 888; otherwise
	 * only the thumbnail button is refreshed. A null file name gives the out-of-memory toast.
	 * Either way the banner is reloaded or hidden again by dispAds.
	 */
	private void dispPreview(){
		File fname;
		String file_name = cv.getSavedFileName();
		if(null != file_name){
			fname = new File(file_name);
			if(fname.exists()){
				if( nscp.isPreview() ){
					Intent intent = new Intent(this, NSCameraIntent.class);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+fname));
					intent.putExtra("msg", 1);
					startActivityForResult(intent, 888);
				}else{
					setButtonPreviewImage();
				}
			}
		}else{
			Toast.makeText(this, R.string.msg_outofmemory, Toast.LENGTH_LONG).show();
		}
		dispAds();
	}

	@SuppressLint("NewApi")
	private void setButtonPreviewImage(){
		Bitmap img = null;
		String fname = getCurrentImageFilePath();
		if(null != fname){
			Cursor cursor = null;
			try {
				ContentResolver cr = getContentResolver();
				// Finds the media store row whose data path equals the newest file and loads its
				// micro thumbnail; any failure leaves img null, and the cursor is closed in
				// finally.
				String[] selectionArgs = new String[] {fname};
				String[] path = new String[] { MediaStore.Images.ImageColumns._ID };
				cursor = cr.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						path,
						MediaStore.Images.ImageColumns.DATA + " = ?",
						selectionArgs,
						null);
				int count = cursor.getCount();
				if(count > 0) { 
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
					long id = cursor.getLong(columnIndex);
					img = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				}
			} catch (Exception e) {} finally {
				if (cursor != null) cursor.close();
			}
			Button bt23 = (Button)findViewById(R.id.button23);
			// The button is made visible even when no thumbnail was found, keeping its old
			// background.
			bt23.setVisibility(View.VISIBLE);
			if(null != img){
				BitmapDrawable drawable = (BitmapDrawable)bt23.getBackground();
				int size = drawable.getIntrinsicWidth();
				int offset = size / 12;
				Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(image);
				int x1 = 0, y1 = 0;
				int x2 = img.getWidth();
				int y2 = img.getHeight();
				// Crops the centre square of the thumbnail. Example: 96x72 gives x1 12 and x2 84,
				// so the source is 12,0 to 84,72.
				if( x2 > y2 ){
					x1 = (x2-y2)/2;
					x2 = x1 + y2;
				}else{
					y1 = (y2-x2)/2;
					y2 = y1 + x2;
				}
				Rect src = new Rect(x1,y1,x2,y2);
				// Draws into a square the size of the current background, inset by a twelfth on
				// each side. Example: size 72 gives an offset of 6 and a target of 6,6 to 66,66.
				Rect dst = new Rect(offset, offset, size-offset, size-offset);
				canvas.drawBitmap(img, src, dst, null);
				drawable = new BitmapDrawable(getResources(), image);
				// setBackground exists only from API 16, so older devices use the deprecated
				// setBackgroundDrawable.
				if( Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT ){
					bt23.setBackground(drawable);
				}else{
					bt23.setBackgroundDrawable(drawable);
				}
			}
		}
	}

	private String getCurrentImageFilePath(){
		String fname = null;
		String fdir = cv.getImagePath();
		File[] files = new File(fdir).listFiles();
		// listFiles returns null when the directory is missing or unreadable
		if(null == files) return null;
		for(int i=0;i<files.length;i++){
			if(files[i].isFile() && files[i].exists()){
				if(files[i].getName().endsWith(".jpg")){
					// Keeps the path that sorts last by string comparison among regular files
					// ending in lowercase .jpg; the result is null when none are found.
					if(null == fname || fname.compareTo(files[i].getPath()) < 0 ){
						fname = files[i].getPath();
					}
				}
			}
		}
		return fname;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode == 888 ){
			// Only a confirmed preview of a shot taken for an outside caller returns RESULT_OK and
			// closes this screen; ordinary launches stay open.
			if( true == bIntented && Activity.RESULT_OK == resultCode ){
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	private void showHelp(){
		Intent intent = new Intent(this, NSCameraHelp.class);
		startActivity(intent);
	}

	private void showFirstRunInformation(){
		String title = getString(R.string.app_name1) + " " + getString(R.string.app_ver);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle(title);
		ad.setMessage(R.string.information_text_first);
		ad.setCancelable(false);
		ad.setPositiveButton("OK", null);
		ad.show();
	}

	private void showVersionUpInformation(){
		String title = getString(R.string.app_name1) + " " + getString(R.string.app_ver);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle(title);
		ad.setMessage(R.string.information_verup);
		ad.setCancelable(false);
		ad.setPositiveButton("OK", null);
		ad.show();
	}

	private void showRevision(){
		Intent intent = new Intent(this, NSCameraRevision.class);
		startActivity(intent);
	}

	private void showPrivacyPolicy(){
		Intent intent = new Intent().setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://app.example/privacy-policy"));
		startActivity(intent); 
	}

	/**
	 * Returns the installed version code, or -1 when the package info cannot be read.
	 */
	private int getVersionCode(Context context) {
		int ver = -1;
		try{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ver = packageInfo.versionCode;
		}catch(Exception e){}
		return ver;
	}
}
