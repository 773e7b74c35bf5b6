/*
 * Keeps the camera settings in memory and mirrors each change into the default SharedPreferences
 * of the Context given at construction. Per-camera values (preview, picture and picture-view
 * sizes, focus, effect, white balance, scene, antibanding, exposure) use two key sets: keys ending
 * in "_op" when the current camera ID equals OPTION_CAMERA, plain keys for any other ID. The
 * constructor reads the camera ID and the camera-independent settings, then restoreCameraSetting
 * loads the per-camera fields for that ID, and setCurrentCameraID repeats that load. Setters
 * update the field first and then commit the matching key; zoom alone stays in memory.
 */
package jp.peldevo.android.nosoundcamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Each instance keeps its own copy of the stored values, read only at construction and on a camera
 * switch. Two instances built on the same Context write to the same keys but do not see each
 * other's later changes in memory.
 */
class NSCameraPreference {
	// カメラIDの定義
	private static final int OPTION_CAMERA = 1;

	// カメラパラメータ
	private int nPreviewWidth;
	private int nPreviewHeight;
	/**
	 * The picture pair and the picture-view pair below are saved together by setPictureSize. Each
	 * value defaults to 0 when the current camera's key set has no value.
	 */
	private int nPictureWidth;
	private int nPictureHeight;
	private int nPictureViewWidth;
	private int nPictureViewHeight;
	private String strFocusMode;
	/**
	 * Selects the key set for every per-camera read and write: 1 means the "_op" keys, and any
	 * other value, including the default -1, means the plain keys.
	 */
	private int nCurrentCameraID;
	
	/**
	 * These strings are null until a value is stored for the current camera. Passing null to a
	 * setter removes the key, since SharedPreferences treats putString with null as a removal, so
	 * the next restore reads null again.
	 */
	private String strColorEffects;
	private String strWhiteBalances;
	private String strSceneMode;
	private String strAntibanding;
	/**
	 * Defaults to 0, which cannot be told apart from a stored 0.
	 */
	private int nExposureCompensation;
	
	// Preference取得用のContext
	private Context context;
	
	// その他の設定
	private int nSoundMode;
	/**
	 * Camera-independent settings are stored under single keys shared by all camera IDs, so
	 * switching cameras leaves them as they are.
	 */
	private boolean bGrid;
	private boolean bFocus;
	private boolean bShutterFull;
	private boolean bGyroscope;
	private boolean bMirror;
	private boolean bPreview;
	/**
	 * Held only in this object: no key is written for it, and restoreCameraSetting sets it back to
	 * 0.
	 */
	private int nZoom;

	public NSCameraPreference(Context ctx) {
		// Kept for the object's whole lifetime so that every setter can reopen the default
		// preferences.
		context = ctx;

		// カメラIDをPreferenceから取得する。デフォルトは-1とする。
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Must be read before restoreCameraSetting runs at the end of the constructor, because
		// that method picks the key set from this field. With no stored ID, -1 selects the plain
		// keys.
		nCurrentCameraID = pref.getInt("current_camera", -1);

		// シャッター音設定を取得する。デフォルトは1とする。
		nSoundMode = pref.getInt("set_sound_mode", 1);
		// グリッド表示の有無を取得する。デフォルトはfalseとする。
		bGrid = pref.getBoolean("set_grid", false);
		// 自動フォーカスの有無を取得する。デフォルトはtrueとする。
		bFocus = pref.getBoolean("set_focus", true);
		// シャッター周囲の白枠確の有無を取得する。デフォルトはfalseとする。
		bShutterFull = pref.getBoolean("set_shutter_full", false);
		// ジャイロスコープ設定を取得する。デフォルトはfalseとする。
		bGyroscope = pref.getBoolean("set_gyroscope", false);
		// ミラー設定を取得する。デフォルトはtrueとする。
		bMirror = pref.getBoolean("set_mirror", true);
		// プレビュー表示の有無を取得する。デフォルトはtrueとする。
		bPreview = pref.getBoolean("set_preview", true);

		// カメラ設定を復元する
		restoreCameraSetting();
	}
	
	// カメラ設定を復元する
	private void restoreCameraSetting() {
		// Preferenceを取得する
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Example: ID 1 reads "preview_w_op", while IDs 0, 2 and -1 all read "preview_w". Every ID
		// other than 1 therefore shares one set of stored values.
		if (OPTION_CAMERA == nCurrentCameraID) {
			nPreviewWidth = pref.getInt("preview_w_op", 0);
			nPreviewHeight = pref.getInt("preview_h_op", 0);
			nPictureWidth = pref.getInt("picture_w_op", 0);
			nPictureHeight = pref.getInt("picture_h_op", 0);
			nPictureViewWidth = pref.getInt("pictureview_w_op", 0);
			nPictureViewHeight = pref.getInt("pictureview_h_op", 0);
			strColorEffects = pref.getString("effect_op", null);
            strWhiteBalances = pref.getString("white_balances_op", null);
            strSceneMode = pref.getString("scene_mode_op", null);
            strAntibanding = pref.getString("antibanding_op", null);
            nExposureCompensation = pref.getInt("exposure_op", 0);
			strFocusMode = pref.getString("focus_op", null);
		} else {
			nPreviewWidth = pref.getInt("preview_w", 0);
			nPreviewHeight = pref.getInt("preview_h", 0);
			nPictureWidth = pref.getInt("picture_w", 0);
			nPictureHeight = pref.getInt("picture_h", 0);
			nPictureViewWidth = pref.getInt("pictureview_w", 0);
			nPictureViewHeight = pref.getInt("pictureview_h", 0);
			strColorEffects = pref.getString("effect", null);
            strWhiteBalances = pref.getString("white_balances", null);
            strSceneMode = pref.getString("scene_mode", null);
            strAntibanding = pref.getString("antibanding", null);
            nExposureCompensation = pref.getInt("exposure", 0);
			strFocusMode = pref.getString("focus", null);
		}
		// Zoom is reset on each restore, that is, at construction and on every camera switch,
		// because it has no stored value to load.
		nZoom = 0;
	}

	public int getPreviewWidth() {
		return(nPreviewWidth);
	}

	public int getPreviewHeight() {
		return(nPreviewHeight);
	}

	/**
	 * Writes only the current camera's keys, so the camera ID must already be switched before a
	 * size is stored for a new camera.
	 */
	public void setPreviewSize(int nW, int nH) {
		nPreviewWidth = nW;
		nPreviewHeight = nH;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// カメラで使い分け
		if (OPTION_CAMERA == nCurrentCameraID) {
			ed.putInt("preview_w_op", nW);
			ed.putInt("preview_h_op", nH);
		} else {
			ed.putInt("preview_w", nW);
			ed.putInt("preview_h", nH);
		}
		// commit writes synchronously and returns a success flag that is not checked here. The
		// field was updated before the write, so memory and storage can differ if the write fails.
		ed.commit();
	}

	public int getPictureWidth() {
		return(nPictureWidth);
	}

	public int getPictureHeight() {
		return(nPictureHeight);
	}

	public int getPictureViewWidth() {
		return(nPictureViewWidth);
	}

	public int getPictureViewHeight() {
		return(nPictureViewHeight);
	}

	/**
	 * Stores all four values in one edit and one commit, so a camera's picture and picture-view
	 * sizes are replaced together.
	 */
	public void setPictureSize(int nPW, int nPH, int nVW, int nVH) {
		nPictureWidth = nPW;
		nPictureHeight = nPH;
		nPictureViewWidth = nVW;
		nPictureViewHeight = nVH;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// カメラで使い分け
		if (OPTION_CAMERA == nCurrentCameraID) {
			ed.putInt("picture_w_op", nPW);
			ed.putInt("picture_h_op", nPH);
			ed.putInt("pictureview_w_op", nVW);
			ed.putInt("pictureview_h_op", nVH);
		} else {
			ed.putInt("picture_w", nPW);
			ed.putInt("picture_h", nPH);
			ed.putInt("pictureview_w", nVW);
			ed.putInt("pictureview_h", nVH);
		}
		ed.commit();
	}

	public String getFocusMode() {
		return(strFocusMode);
	}

	/**
	 * A null strFocus removes the current camera's focus key, so the next restore yields null.
	 */
	public void setFocusMode(String strFocus) {
		strFocusMode = strFocus;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// カメラで使い分け
		if (OPTION_CAMERA == nCurrentCameraID) {
			ed.putString("focus_op", strFocus);
		} else {
			ed.putString("focus", strFocus);
		}
		ed.commit();
	}

	public int getCurrentCameraID() {
		return(nCurrentCameraID);
	}

	/**
	 * The field must hold the new ID before restoreCameraSetting runs, because restore picks the
	 * key set from it. Every per-camera field is then replaced with the stored values of the new
	 * camera, and zoom goes back to 0.
	 */
	public void setCurrentCameraID(int nID) {
		nCurrentCameraID = nID;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// Saved so that the next instance built on this Context starts on the same camera.
		ed.putInt("current_camera", nID);
		ed.commit();

		// 変更したカメラで設定を取得し直す
		restoreCameraSetting();
	}

	public String getColorEffects() {
		return(strColorEffects);
	}

	public void setColorEffects(String strColorEffects) {
		this.strColorEffects = strColorEffects;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// カメラで使い分け
		if (OPTION_CAMERA == nCurrentCameraID) {
			ed.putString("effect_op", strColorEffects);
		} else {
			ed.putString("effect", strColorEffects);
		}
		ed.commit();
	}

	public String getWhiteBalances() {
		return(strWhiteBalances);
	}

	public void setWhiteBalances(String strWhiteBalances) {
		this.strWhiteBalances = strWhiteBalances;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// カメラで使い分け
		if (OPTION_CAMERA == nCurrentCameraID) {
			ed.putString("white_balances_op", strWhiteBalances);
		} else {
			ed.putString("white_balances", strWhiteBalances);
		}
		ed.commit();
	}

	public String getSceneMode() {
		return(strSceneMode);
	}

	public void setSceneMode(String strSM) {
		strSceneMode = strSM;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// カメラで使い分け
		if (OPTION_CAMERA == nCurrentCameraID) {
			ed.putString("scene_mode_op", strSM);
		} else {
			ed.putString("scene_mode", strSM);
		}
		ed.commit();
	}

	public String getAntibanding() {
		return(strAntibanding);
	}

	public void setAntibanding(String strAntibanding) {
		this.strAntibanding = strAntibanding;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// カメラで使い分け
		if (OPTION_CAMERA == nCurrentCameraID) {
			ed.putString("antibanding_op", strAntibanding);
		} else {
			ed.putString("antibanding", strAntibanding);
		}
		ed.commit();
	}

	public int getExposureCompensation() {
		return(nExposureCompensation);
	}

	public void setExposureCompensation(int nExposure) {
		this.nExposureCompensation = nExposure;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		
		// カメラで使い分け
		if (OPTION_CAMERA == nCurrentCameraID) {
			ed.putInt("exposure_op", nExposure);
		} else {
			ed.putInt("exposure", nExposure);
		}
		ed.commit();
	}

	public int getSoundMode() {
		return(nSoundMode);
	}

	/**
	 * Sound mode is global and uses one key for all cameras. The constructor defaults it to 1 when
	 * nothing is stored.
	 */
	public void setSoundMode(int nSound) {
		nSoundMode = nSound;

		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("set_sound_mode", nSound);
		ed.commit();
	}

	public boolean isGrid() {
		return(bGrid);
	}

	public void setGrid(boolean bGrid) {
		this.bGrid = bGrid;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("set_grid", bGrid);
		ed.commit();
	}

	public boolean isFocus() {
		return(bFocus);
	}

	public void setFocus(boolean bFocus) {
		this.bFocus = bFocus;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("set_focus", bFocus);
		ed.commit();
	}

	public boolean isShutterFull() {
		return(bShutterFull);
	}

	public void setShutterFull(boolean bShutterFull) {
		this.bShutterFull = bShutterFull;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("set_shutter_full", bShutterFull);
		ed.commit();
	}

	public boolean isGyroscope() {
		return(bGyroscope);
	}

	public void setGyroscope(boolean bGyroscope) {
		this.bGyroscope = bGyroscope;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("set_gyroscope", bGyroscope);
		ed.commit();
	}

	public boolean isMirror() {
		return(bMirror);
	}

	public void setMirror(boolean bMirror) {
		this.bMirror = bMirror;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("set_mirror", bMirror);
		ed.commit();
	}

	public boolean isPreview() {
		return(bPreview);
	}

	public void setPreview(boolean bPreview) {
		this.bPreview = bPreview;
		// Preference
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("set_preview", bPreview);
		ed.commit();
	}

	public int getZoomSetting() {
		return(nZoom);
	}

	/**
	 * Only updates memory, so the value is lost on the next setCurrentCameraID call or when a new
	 * instance is built.
	 */
	public void setZoomSetting(int nZoom) {
		this.nZoom = nZoom;
	}
}
