/*
 * Shows the live camera preview on a surface and saves captured photos to a JPEG file that is then
 * registered with the media store. The surface callbacks drive the camera's lifetime:
 * surfaceCreated opens the camera and reads the sizes it supports, surfaceChanged applies the
 * saved settings and sizes and scales the view to fit, and surfaceDestroyed turns the flash off
 * and releases the camera. A capture runs in one of two ways, chosen by the preference sound mode:
 * a normal takePicture whose JPEG arrives in onPictureTaken, or a preview-frame grab (mode 1) that
 * converts one YUV frame to RGB. Both paths meet in createImage, which rotates the image, calls
 * saveFile, dismisses the progress dialog and clears the busy flag. The preference object and the
 * touch view must be injected before the surface callbacks fire, because those callbacks use both.
 */
package jp.peldevo.android.nosoundcamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore.Images;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A basic Camera preview class */
class NSCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback, Camera.ShutterCallback {
	/**
	 * Kept for toasts, dialogs, resources and the content resolver.
	 */
	private Context context;
	/**
	 * Null until cameraOpen succeeds, and set back to null by cameraClose. Most of the parameter
	 * getters below use it without a null check.
	 */
	private Camera camera;
	/**
	 * Set in surfaceCreated. startCamera needs it to attach the preview display.
	 */
	SurfaceHolder holder;
	
	private NSTouchView tv;
	/**
	 * Makes sure tv.startTouchView runs only on the first surfaceChanged, even though the surface
	 * can change many times.
	 */
	private boolean bRunningTouchView = false;
	/**
	 * Set from outside through setBusy. createImage and the failed-capture path clear it once a
	 * capture has ended.
	 */
	private boolean bBusy = false;
	
	/**
	 * True while the saving dialog is on screen. disProgress uses it to avoid dismissing the
	 * dialog twice, and the polling thread in enProgress stops once it turns false.
	 */
	private boolean bProgress = false;
	private ProgressDialog dialog;
	
	/**
	 * Size of this view in pixels after setDisplaySize scales the preview to fit inside the touch
	 * view's display size.
	 */
	private int nViewW, nViewH;
	/**
	 * Offsets that centre the scaled view inside the display area, half of the unused width and
	 * height.
	 */
	private int nOfsX, nOfsY;
	/**
	 * Divisor from preview pixels to view pixels, chosen as the larger of the two axis ratios so
	 * the whole preview fits.
	 */
	private float fMult;
	
	/**
	 * A Surface.ROTATION_* constant supplied by setDisplayOrientation. setOrientation turns it
	 * into degrees.
	 */
	private int nDisplayRotation = 0;
	/**
	 * When true, createImage rotates the saved image by a quarter turn.
	 */
	private boolean bTate = true;
	/**
	 * Degrees last passed to Camera.setDisplayOrientation. setDisplaySize swaps width and height
	 * whenever it is non-zero.
	 */
	private int nRotation = 0;
	
	private NSCameraPreference nscp;
	
	/**
	 * Sizes chosen by setCameraSetting, or set from outside, and applied by changeSize. Both can
	 * be null when no matching supported size was found.
	 */
	private Camera.Size sizePreview, sizePicture;
	/**
	 * Filled by analyzeCameraSize each time a camera starts. These lists are never null, but they
	 * can be empty.
	 */
	private List<Camera.Size> sizeSupportedPreview = new ArrayList<Camera.Size>();
	private List<Camera.Size> sizeSupportedPicture = new ArrayList<Camera.Size>();
	
	/**
	 * Hold the flash state the user chose so that startCamera can replay it after a camera switch
	 * or a new surface. stopCamera turns the flash off without forgetting these values.
	 */
	private boolean bHwFlash = false;
	private String strEnFlash = null;
	/**
	 * Optional second destination. When set, saveFile also writes the image to this content URI.
	 */
	private Uri uriFname = null;
	/**
	 * Cleared when a capture starts and set at the end of saveFile, so callers can read the path
	 * after the capture has finished.
	 */
	private String strSavedFileName = null;
	
	/**
	 * Used when goAutoFocus is asked only to focus. The focus result is ignored and nothing is
	 * captured.
	 */
	private Camera.AutoFocusCallback autoFocusCallbackNoGetPic = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera c) {
			// 撮影しない
		}
	};
	
	/**
	 * Captures as soon as focusing finishes, whether or not it succeeded.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera c) {
			getPicture();
		}
	};
	
	/**
	 * Handler for the preview-frame capture path that takePicture installs. It handles exactly one
	 * frame: the callback is cleared first, so later frames are not processed while this one is
	 * converted.
	 */
	private final Camera.PreviewCallback savePreviewImage = new Camera.PreviewCallback(){
		public void onPreviewFrame(byte[] data, Camera camera){
	        // Call API
	        cancelAutoFocus();
	        
	        camera.setPreviewCallback(null);
	        
	        // プレビューから画像を作成
	        int	width, height;
	        
	        // The frame buffer has the dimensions of the preview size that was set. The display
	        // size is only a fallback when no preview size was recorded.
	        if(sizePreview != null){
	        	width = sizePreview.width;
	        	height = sizePreview.height;
	        }else{
	        	width = tv.getDispSize().x;
	        	height = tv.getDispSize().y;
	        }
	        
	        // One packed ARGB int per pixel, filled by decodeYUV420SP.
	        int[]  rgb = new  int[width * height];
	        
	        // プレビュー停止
	        stopPreview(camera);
	        
	        // The preview is stopped so the camera does not keep producing frames during the
	        // conversion. It is restarted below whether or not saving succeeded.
	        try{
		        // Bitmapを作成する
		        Bitmap cameraimg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		        
		        // YUV420SPからRGBに変換
		        decodeYUV420SP(rgb, data, width, height);
		        cameraimg.setPixels(rgb, 0, width, 0, 0, width, height);
		        
		        // 画像を作成
		        createImage(cameraimg);
		        
		        cameraimg.recycle();
		        System.gc();
	        }catch(Exception e){
				// エラーが発生した場合
				Toast.makeText(context, R.string.msg_failed, Toast.LENGTH_LONG).show();
	        }
	        
	        // Runs even on failure so the touch view leaves its capturing state.
	        tv.doneGetPicture();
	        
	        // プレビュー再開
	        startPreview(camera);
	    }
	};

	/**
	 * Registers this view for surface callbacks. The preference object and touch view must be set
	 * through setInstPreference and setInstTouchView before the surface is created, because
	 * surfaceCreated and surfaceChanged use them without checks.
	 */
	public NSCameraView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;		// コンテキストを退避

	    // ssHolder を取得
	    SurfaceHolder holder = getHolder();

	    // callback をセットする
	    holder.addCallback(this);

	    // SURFACE TYPE を設定
	    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    
	    // 変数初期化
	    bBusy = false;
	    bProgress = false;
	    
	    sizePreview = null;
	    sizePicture = null;
	    bHwFlash = false;
	    strEnFlash = null;
	    
	    camera = null;
	}
	
	/**
	 * Opens the camera saved in the preferences. When no camera is stored (-1), it picks the
	 * default camera: back-facing first, then front-facing.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		
		int id = nscp.getCurrentCameraID();
		
    	if(-1 == id){
            // カメラオープン
    		id = getDefaultCameraInfo();
    	}
    	
    	startCamera(id);
	}

	/**
	 * Also runs after every size or format change, so settings and view scaling are re-applied
	 * each time.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if(!bRunningTouchView){
			// タッチ処理開始
			tv.startTouchView();
			bRunningTouchView = true;
		}
		
		setCameraSetting();
	}

	/**
	 * stopCamera turns off any flash before release. The remembered flash choice is kept for the
	 * next start.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
		System.gc();
	}
	
	/**
	 * Opens camera id, attaches the preview surface, refreshes the supported-size lists and
	 * replays the remembered flash state. On any failure it shows a toast, releases the camera and
	 * returns false.
	 */
	private boolean startCamera(int id){
		boolean rv;
		
		rv = cameraOpen(id);
		
    	if(!rv){
            // 失敗
    		Toast.makeText(context, R.string.msg_failed_camera, Toast.LENGTH_LONG).show();
    		cameraClose();
    	}else{
            try {
            	camera.setPreviewDisplay(holder);
            	
            	// Must run before setCameraSetting, which searches these lists.
            	analyzeCameraSize();
            	
            	if(bHwFlash){
            		hardwareFlash(bHwFlash);
            	}
            	
            	if(strEnFlash != null){
                	// Only the torch, on and auto modes are replayed, because the off mode needs
                	// no action after a fresh open.
                	if(strEnFlash.equals(Camera.Parameters.FLASH_MODE_TORCH) || strEnFlash.equals(Camera.Parameters.FLASH_MODE_ON) || strEnFlash.equals(Camera.Parameters.FLASH_MODE_AUTO)){
                		setFlashModes(strEnFlash);
                	}
            	}
                
                rv = true;
            } catch (Exception e) {
        		Toast.makeText(context, R.string.msg_failed_camera, Toast.LENGTH_LONG).show();
        		cameraClose();
        		rv = false;
            }
    	}
    	
    	return(rv);
	}
	
	/**
	 * Turns off the hardware flash and the flash mode before releasing the camera. It saves each
	 * flag first and restores it afterwards, because hardwareFlash and setFlashModes overwrite
	 * bHwFlash and strEnFlash. Without the restore, the next startCamera would not turn the flash
	 * back on.
	 */
	private void stopCamera(){
		if(bHwFlash){
			boolean temp = bHwFlash;
			hardwareFlash(false);
			bHwFlash = temp;
		}

		if(strEnFlash != null){
			if(strEnFlash.equals(Camera.Parameters.FLASH_MODE_TORCH) || strEnFlash.equals(Camera.Parameters.FLASH_MODE_ON) || strEnFlash.equals(Camera.Parameters.FLASH_MODE_AUTO)){
				String temp = strEnFlash;
				setFlashModes(Camera.Parameters.FLASH_MODE_OFF);
				strEnFlash = temp;
			}
		}
		
		cameraClose();
	}
	
	/**
	 * Stops the preview, pushes every saved preference into the camera parameters, picks the
	 * preview and picture sizes, applies zoom and orientation, resizes the view, and then restarts
	 * the preview. Any exception in the middle is swallowed, so the view is still resized and the
	 * preview still restarted.
	 */
	private void setCameraSetting(){
		int w = tv.getDispSize().x;
		int h = tv.getDispSize().y;
		
		// プレビュー停止
        stopPreview(camera);
        
        try{
	        Camera.Parameters parameters;
	        
	        // パラメータを取得
	        parameters = camera.getParameters();
	        
	        // 色調
	        String colorEffects = nscp.getColorEffects();
	        
	        if(colorEffects != null){
	        	parameters.setColorEffect(colorEffects);
	        }
	        
	        // ホワイトバランス
	        String whiteBalances = nscp.getWhiteBalances();
	        
	        if(whiteBalances != null){
	        	parameters.setWhiteBalance(whiteBalances);
	        }
	        
	        // シーンモード
	        String sceneMode = nscp.getSceneMode();
	        
	        if(sceneMode != null){
	        	parameters.setSceneMode(sceneMode);
	        }
	        
	        // アンチバンディング
	        String antibanding = nscp.getAntibanding();
	        
	        if(antibanding != null){
		        parameters.setAntibanding(antibanding);
	        }

	        if(isExposureCompensation()){
	            // 露出補正
	            parameters.setExposureCompensation(nscp.getExposureCompensation());
	        }
	        
	        // フォーカスモード
	        String focusMode = nscp.getFocusMode();
	        	         
	        // With no saved focus mode, auto focus is used if the camera lists it, and that choice
	        // is written back to the preferences. If auto is not listed, the camera's current mode
	        // is left as it is.
	        if(focusMode == null) {
		        List<String> sup_fm = parameters.getSupportedFocusModes();
		        
		        for(String fm : sup_fm) {
		        	if(fm.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
		        		nscp.setFocusMode(fm);
		        		parameters.setFocusMode(fm);
		        		break;
		        	}
		        }
	        }else{
		        // フォーカスモード設定
		        parameters.setFocusMode(focusMode);
	        }
	        
	        // サイズ設定
			sizePreview = null;
			sizePicture = null;
			
			// In any sound mode other than 1, the saved preview and picture sizes are looked up
			// separately. In mode 1, only the saved preview size is looked up and the picture size
			// is derived from it, since that path saves preview frames.
			if(1 != nscp.getSoundMode()){
				// 画質優先
				int tmpW = nscp.getPictureViewWidth();
				int tmpH = nscp.getPictureViewHeight();
				
				if((tmpW != 0) && (tmpH != 0)){
					// 設定値あり
					sizePreview = getSearchPreviewSize(tmpW, tmpH);
				}
				
				tmpW = nscp.getPictureWidth();
				tmpH = nscp.getPictureHeight();
				
				if((tmpW != 0) && (tmpH != 0)){
					// 設定値あり
					sizePicture = getSearchPictureSize(tmpW, tmpH);
				}
			}else{
				// 動作優先
				int tmpW = nscp.getPreviewWidth();
				int tmpH = nscp.getPreviewHeight();
				
				if((tmpW != 0) && (tmpH != 0)){
					// 設定値あり
					sizePreview = getSearchPreviewSize(tmpW, tmpH);
					if(sizePreview != null){
						sizePicture = getFitPictureSize(sizePreview);	// プレビュー画面に近いサイズを選択
					}
				}
			}
			
			// If either size could not be matched, the first supported picture size is used,
			// together with a preview of the same aspect ratio and the closest height. The pair is
			// stored in the preferences.
			if((null == sizePreview) || (null == sizePicture)){
				if((sizeSupportedPreview != null) && (sizeSupportedPicture != null)){
					sizePicture = sizeSupportedPicture.get(0);
					double targetRatio = (double)sizePicture.width / (double)sizePicture.height;
					sizePreview = getFitPreviewSize(targetRatio, sizePicture.height);
					
			        nscp.setPreviewSize(sizePreview.width, sizePreview.height);
			        nscp.setPictureSize(sizePicture.width, sizePicture.height, sizePreview.width, sizePreview.height);
				}
			}
			
			// When there is still no preview size, w and h keep the display size and are used as
			// the target for getOptimalPreviewSize.
			if(sizePreview != null){
				w = sizePreview.width;
				h = sizePreview.height;
			}else{
				if(sizeSupportedPreview != null){
					sizePreview = getOptimalPreviewSize(sizeSupportedPreview, w, h);
					w = sizePreview.width;
					h = sizePreview.height;
					nscp.setPreviewSize(w, h);
				}
			}
	        
			// If every lookup failed, this passes the display size itself as the preview size.
			parameters.setPreviewSize(w, h);
	        
	        if(sizePicture != null){
	        	parameters.setPictureSize(sizePicture.width, sizePicture.height);
	        }else{
		        if(sizeSupportedPicture != null){
		        	sizePicture = getOptimalPictureSize(sizeSupportedPicture, w, h);
		        	parameters.setPictureSize(sizePicture.width, sizePicture.height);
		        	nscp.setPictureSize(sizePicture.width, sizePicture.height, w, h);
		        }
	        }
	        
	        // パラメータを設定
	        camera.setParameters(parameters);	// カメラに設定
	        
	        // ズーム
	        if(isZoom()){
	        	int zoom = nscp.getZoomSetting();
	        	int max = getMaxZoom();
	        	
		        if(zoom <= max){
			        // ズーム設定
			        parameters.setZoom(zoom);
		        }
	        }
	        
            camera.setParameters(parameters);
            
            // Needs the camera open and nDisplayRotation set. Its result, nRotation, decides
            // whether setDisplaySize swaps the axes.
            setOrientation();
        }catch(Exception e){
        }
        
        setDisplaySize(w, h);
        
        // プレビュー再開
        startPreview(camera);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setOrientation(){
		// Camera.CameraInfo and setDisplayOrientation exist only from API 9. On older devices
		// nRotation stays 0.
		if(Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT){
			int id = getCameraID();
			
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            
            int deg = 0;
            
            switch (nDisplayRotation) {
                case Surface.ROTATION_0:
                	deg = 0;
                	break;
                	
                case Surface.ROTATION_90:
                	deg = 90;
                	break;
                	
                case Surface.ROTATION_180:
                	deg = 180;
                	break;
                	
                case Surface.ROTATION_270:
                	deg = 270;
                	break;
            }
            
            // Example: a front camera mounted at 270 with the display at ROTATION_90 gives
            // (270+90)%360 = 0, then (360-0)%360 = 0. A back camera at 90 with the display at
            // ROTATION_0 gives (90-0+360)%360 = 90. The front case is negated because the front
            // preview is mirrored.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            	nRotation = (info.orientation + deg) % 360;
            	nRotation = (360 - nRotation) % 360;  // compensate the mirror
            } else {  // back-facing
            	nRotation = (info.orientation - deg + 360) % 360;
            }
            camera.setDisplayOrientation(nRotation);
		}
	}
	
	/**
	 * Returns the supported preview size exactly equal to w by h, or null. If the list contains
	 * duplicates, the last one wins.
	 */
	public Camera.Size getSearchPreviewSize(int w, int h){
		Camera.Size rv = null;
		
		for(Camera.Size size : sizeSupportedPreview) {
			if(w == size.width && h == size.height){
				rv = size;
			}
		}
		
		return(rv);
	}
	
	/**
	 * Same exact-match lookup over the filtered picture sizes.
	 */
	public Camera.Size getSearchPictureSize(int w, int h){
		Camera.Size rv = null;
		
		for(Camera.Size size : sizeSupportedPicture) {
			if(w == size.width && h == size.height){
				rv = size;
			}
		}
		
		return(rv);
	}
	
	/**
	 * Scales a preview of inW by inH down or up to fit inside the touch view's display, keeping
	 * its aspect ratio. It then sets this view's layout size and the centring offsets. Example:
	 * preview 1280x720 with nRotation 90 becomes 720x1280. On a 1080x1800 display, the ratios are
	 * 0.667 and 0.711, so fMult is 0.711. The view is 1012x1800 and nOfsX is (1080-1012)/2 = 34.
	 */
	private void setDisplaySize(int inW, int inH){
		int w, h;

		if(0 == nRotation){
			w = inW;
			h = inH;
		}else{
			w = inH;
			h = inW;
		}
		
		float mult_w = (float)w / (float)tv.getDispSize().x;
		float mult_h = (float)h / (float)tv.getDispSize().y;
		
		// Taking the larger ratio makes the constrained axis exactly fill the display and the
		// other axis fit inside it.
		if(mult_w < mult_h){
			fMult = mult_h;
		}else{
			fMult = mult_w;
		}
		
		nViewW = (int)((float)w / fMult);
		nViewH = (int)((float)h / fMult);
		
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = nViewW;
		lp.height = nViewH;
		this.setLayoutParams(lp);
		
		nOfsX = (tv.getDispSize().x - lp.width) / 2;
		nOfsY = (tv.getDispSize().y - lp.height) / 2;
	}
	
	/**
	 * Rebuilds both size lists for the open camera. Preview sizes are kept if their pixel count is
	 * within the limit below. Picture sizes are kept only if their aspect ratio is within 0.01 of
	 * some kept preview size, so every picture size has a preview partner of the same shape.
	 * Example: 4000x3000 (ratio 1.333) is kept when 640x480 is present. An exception leaves the
	 * lists partly filled or empty.
	 */
	private void analyzeCameraSize(){
		// 使用可能なサイズを取得
		sizeSupportedPreview.clear();
		sizeSupportedPicture.clear();
		
		try{
	        List<Camera.Size> tmpPreview;
	        List<Camera.Size> tmpPicture;

	        // パラメータを取得
	        Camera.Parameters parameters = camera.getParameters();
	        
	        // プレビューでサポートされるサイズを取得
			tmpPreview = parameters.getSupportedPreviewSizes();
			// 撮影でサポートされるサイズを取得
			tmpPicture = parameters.getSupportedPictureSizes();
			
			// プレビューで使用可能なサイズをリストに設定
			if(tmpPreview != null){
				for(Camera.Size size : tmpPreview) {
					// The products are taken as long so that large sensor sizes cannot overflow
					// int.
					if(((long)size.width * (long)size.height) <= (200 * 1024 * 1024)){
						sizeSupportedPreview.add(size);
					}
				}
			}

			// サポートされるプレビューと撮影のアスペクト比が一致しているもののみの対応とする
			if((sizeSupportedPreview != null) && (tmpPicture != null)){
				for(Camera.Size sizeP : tmpPicture) {
					if(((long)sizeP.width * (long)sizeP.height) <= (200 * 1024 * 1024)){
						double aspectRatioP = (double)sizeP.width / (double)sizeP.height;
						// プレビューで使用されるアスペクト比
						
						for(Camera.Size sizeT : sizeSupportedPreview) {
							double aspectRatioT = (double)sizeT.width / (double)sizeT.height;
							
							if(Math.abs(aspectRatioP - aspectRatioT) > 0.01){
								// アスペクト比が異なる
							}else{
								// 撮影で使用可能なサイズをリストに設定
								sizeSupportedPicture.add(sizeP);
								// Each picture size is added at most once, on the first preview
								// size that matches its ratio.
								break;
							}
						}
					}
				}
			}
		}catch (Exception e){
			
		}
	}
	
	/**
	 * 最適なプレビューサイズを取得するメソッド
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		// Picks, among sizes within 0.01 of the w/h ratio, one whose ratio error and height
		// distance are both no worse than the current pick. Because ties use <=, a later equal
		// candidate replaces an earlier one. Example: target 1280x720 with 1920x1080, 1280x720 and
		// 640x480: the 640x480 size is skipped for its ratio and 1280x720 wins with height
		// distance 0. Returns null only for a null or empty list.
		final double ASPECT_TOLERANCE = 0.01;
		double targetRatio = (double) w / h;

		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		double minRatio = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			
			if (Math.abs(ratio - targetRatio) <= minRatio){
				if (Math.abs(size.height - targetHeight) <= minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
					minRatio = Math.abs(ratio - targetRatio);
				}
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		
		return optimalSize;
	}
	
	/**
	 * 最適なピクチャーサイズを取得するメソッド
	 */
	private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int w, int h) {
		// Works like getOptimalPreviewSize but with a looser 0.05 ratio tolerance. Its fallback
		// still prefers the better ratio, using the same combined rule.
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;

		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		double minRatio = Double.MAX_VALUE;

		int targetHeight = h;

		// アスペクト比がほぼ一致しているかを探す
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			
			if (Math.abs(ratio - targetRatio) <= minRatio){
				if (Math.abs(targetHeight - size.height) <= minDiff) {
					optimalSize = size;
					minDiff = Math.abs(targetHeight - size.height);
					minRatio = Math.abs(ratio - targetRatio);
				}
			}
		}

		// 見つからない場合、アスペクト比は無視
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			minRatio = Double.MAX_VALUE;
			
			for (Camera.Size size : sizes) {
				double ratio = (double) size.width / size.height;
				
				if (Math.abs(ratio - targetRatio) <= minRatio){
					if (Math.abs(targetHeight - size.height) <= minDiff) {
						optimalSize = size;
						minDiff = Math.abs(targetHeight - size.height);
						minRatio = Math.abs(ratio - targetRatio);
					}
				}
			}
		}
		return optimalSize;
	}
	
	/**
	 * プレビューサイズを取得するメソッド
	 */
	public Camera.Size getFitPreviewSize(double targetRatio, int targetHeight) {
		final double ASPECT_TOLERANCE = 0.01;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		double minRatio = Double.MAX_VALUE;
		
		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizeSupportedPreview) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(ratio - targetRatio) <= minRatio){
				if (Math.abs(size.height - targetHeight) <= minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
					minRatio = Math.abs(ratio - targetRatio);
				}
			}
		}
		return optimalSize;
	}
	
	/**
	 * ピクチャーサイズを取得するメソッド
	 */
	public Camera.Size getFitPictureSize(Camera.Size targetSize) {
		Camera.Size optimalSize = null;
		int minHeight = Integer.MAX_VALUE;
		int minWidth = Integer.MAX_VALUE;

		// 最小の天地狭辺を取得
		for (Camera.Size size : sizeSupportedPicture) {
			if(optimalSize == null){
				optimalSize = size;
			}
			
			if (Math.abs(size.height - targetSize.height) <= minHeight){
				if (Math.abs(size.width - targetSize.width) <= minWidth) {
					optimalSize = size;
					minHeight = Math.abs(size.height - targetSize.height);
					minWidth = Math.abs(size.width - targetSize.width);
				}
			}
		}

		return optimalSize;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean cameraOpen(int id){
		boolean rv = false;
		
		try{
            if(Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT){
            	// APIレベル9以上
            	camera = Camera.open(id);
            }else{
            	// APIレベル9未満の場合
		        // Open the default i.e. the first rear facing camera.
		        camera = Camera.open();
            }
            
            rv = true;
        }catch(Exception e){
        }
        
        return(rv);
	}
	
	/**
	 * The preview callback is cleared before stopping so that no frame is delivered during
	 * release. Each step swallows its own errors so release is still tried, and camera is set to
	 * null so later calls see it as closed.
	 */
	public void cameraClose(){
        if (camera != null) {
        	try{
            	camera.setPreviewCallback(null);
        	}catch (Exception e){
        		
        	}
        	
        	stopPreview(camera);
        	
        	try{
        		camera.release();
        	}catch (Exception e){
        	}
            camera = null;
        }
	}
	
	/**
	 * Closes what the view shows over the activity: a saving dialog still up when the activity ends.
	 */
	public void closeView(){
		disProgress();
	}
	
	/**
	 * Errors are swallowed, including a null camera, because this is called on paths where the
	 * camera may already be stopped or closed.
	 */
	public void stopPreview(Camera c){
		// プレビュー停止
    	try{
            c.stopPreview();
		} catch (Exception e) {
			
		}
	}
	
	public void startPreview(Camera c){
		try{
	        c.startPreview();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * With bGetPic it focuses and then captures in autoFocusCallback. On devices without auto
	 * focus it captures at once. Without bGetPic it only focuses. Returns false only when starting
	 * a focus for a capture throws. Does nothing when no camera is open.
	 */
	public boolean goAutoFocus(boolean bGetPic){
		boolean rv = true;

		if(camera != null){
			if(bGetPic){
				if(hasFeatureAutoFocus()){
					// オートフォーカス有効
					cancelAutoFocus();
					
					try{
					   camera.autoFocus(autoFocusCallback);
					}catch (Exception e){
						rv = false;
					}
				}else{
					// オートフォーカス無効の場合
					getPicture();
				}
			}else{
				if(hasFeatureAutoFocus()){
					// オートフォーカス有効
					cancelAutoFocus();
					
					try{
					   camera.autoFocus(autoFocusCallbackNoGetPic);
					}catch (Exception e){
					}
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Any pending focus is cancelled first, because a new autoFocus call while one is running can
	 * fail. A null camera falls into the catch.
	 */
	public void cancelAutoFocus(){
		try {
			camera.cancelAutoFocus();
		} catch (Exception e) {
			// ここでエラーの場合があるので注意
		}
	}
	
	/**
	 * Shows the saving dialog on the calling thread, then starts the capture on a new thread.
	 * strSavedFileName is cleared first, so callers see null until saveFile finishes.
	 */
	public void getPicture() {
	    enProgress();
	    
	    strSavedFileName = null;
	    
	    // スレッドの準備
	    Thread th = new Thread(new Runnable() {
	        public void run() {
	        	takePictureStandby();
	        }
	    });
	    th.start();
	}
	
	@SuppressLint("NewApi")
	private void takePictureStandby(){
		try{
			// Modes other than 1 use the camera's own JPEG capture with this class as the JPEG
			// callback. enableShutterSound exists only from API 17. Mode 1 instead grabs the next
			// preview frame through savePreviewImage.
			if(1 != nscp.getSoundMode()){
		        if(Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT){
		        	// 4.2未満では使用できないメソッド
		        	camera.enableShutterSound(false);
		        }
		        
		        camera.takePicture(null, null, this);
			}else{
				takePicture();
			}
		}catch (Exception e){
			// The capture never started: close the dialog and give the shutter back, as a
			// finished capture does.
			disProgress();
			setBusy(false);
			tv.post(new Runnable(){
				public void run(){
					tv.doneGetPicture();
				}
			});
		}
	}
	
	/**
	 * Shows the dialog only when the preferences enable it. The background thread polls bProgress
	 * every 100 ms and ends once disProgress clears it.
	 */
	private void enProgress(){
		// ダイアログを表示
		if(nscp.isPreview()){
			try{
				dialog = new ProgressDialog(context);
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setTitle(context.getString(R.string.app_name1));
				dialog.setMessage(context.getString(R.string.msg_saving));
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setIndeterminate(true); // 円形の進捗ダイアログ
				dialog.setCancelable(false);

			    // ダイアログを表示
				dialog.show();
	
				bProgress = true;
				
				Thread dth = new Thread(new Runnable(){
					public void run(){
				        try{
				            for(;;){
					    		if(!bProgress){
					    			break;
					    		}
					    		Thread.sleep(100); // 100ミリ秒Sleepする
					        }
				        }catch(InterruptedException e){
				        }
					}
				});
		        dth.start();
		        // ダイアログの終了はUIスレッド側のCallbackで実行する
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Checking bProgress makes repeated calls harmless, and the dialog is dismissed only if
	 * enProgress actually showed it.
	 */
	private void disProgress(){
		if(bProgress){
			bProgress = false;
	        // ダイアログの消去
	        dialog.dismiss();
		}
	}
	
	public void onShutter(){
	}
	
	/**
	 * Receives the JPEG from takePicture. It decodes the JPEG, builds and saves the image, then
	 * restarts the preview, since the camera preview stops after a picture is taken. inPurgeable
	 * lets the decoded pixels be reclaimed under memory pressure on the platform versions that
	 * honour it.
	 */
	public void onPictureTaken(byte[] data, Camera camera){
        // Call API
        cancelAutoFocus();
        
		// プレビュー停止
        stopPreview(camera);
        
        try{
	        Bitmap cameraimg;
	        
	        BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
	        bmfOptions.inPurgeable = true;
	        
	        // 画像作成
	        cameraimg = BitmapFactory.decodeByteArray(data, 0, data.length, bmfOptions);
	        createImage(cameraimg);
	        cameraimg.recycle();
	        System.gc();
        }catch(Exception e){
			// エラーが発生した場合
			Toast.makeText(context, R.string.msg_failed, Toast.LENGTH_LONG).show();
        }
        
        tv.doneGetPicture();
        
        // プレビュー再開
        startPreview(camera);
	}
	
	/**
	 * Copies the captured bitmap onto a new bitmap, rotates it when bTate is set, and saves it.
	 * The finally block always recycles, dismisses the dialog, clears busy and redraws the touch
	 * view, even on OutOfMemoryError or a save failure.
	 */
	private void createImage(Bitmap cameraimg){
        Bitmap image = null;
        Canvas canvas = null;
        int image_width;
        int image_height;
        int picture_width;
        int picture_height;
        
        image_width = cameraimg.getWidth();
        image_height = cameraimg.getHeight();
        
        // Both branches use a ratio of 1.0, so the output has the same size as the capture.
        if(1 == nscp.getSoundMode()){
        	float ratio = 1.0f;
            picture_height = (int)((float)image_height / ratio);
            picture_width = (int)((float)image_width / ratio);
        }else{
        	float ratio = 1.0f;
            picture_height = (int)((float)image_height / ratio);
            picture_width = (int)((float)image_width / ratio);
        }
	    
	    try{
	        // イメージ作成
			long free = Runtime.getRuntime().freeMemory();
			
			// Estimated at 4 bytes per pixel (ARGB_8888). When that exceeds the heap's current
			// free memory, the 2-byte RGB_565 format is used instead. Example: 1920x1080 needs
			// 8294400 bytes.
			long capa = picture_width * picture_height * 4;
			
			if(capa > free){
				image = Bitmap.createBitmap(picture_width, picture_height, Bitmap.Config.RGB_565);
			}else{
				image = Bitmap.createBitmap(picture_width, picture_height, Bitmap.Config.ARGB_8888);
			}
	        
	        canvas = new Canvas(image);
	        Paint p = new Paint();
	        p.setAntiAlias(true);
	        p.setColor(Color.WHITE);
	        canvas.drawBitmap(cameraimg, 0, 0, p);
	        
	        Matrix matrix = new Matrix();
	        
	        // A 90 degree turn gives portrait output. The extra 180 degrees, for 270 in total,
	        // applies when the touch view reports a mirrored image. The rotated copy has width and
	        // height swapped.
	        if(bTate){
	            float rot = 90f;
	            
	            if(tv.isMirrorOVimage()){
            		rot += 180f;
	            }
	            
	            matrix.postRotate(rot);
	            image = Bitmap.createBitmap(image, 0, 0, picture_width, picture_height, matrix, true);
	        }else{
	            matrix.postRotate(0f);
	        }
	        
			try{
				saveFile(image);
			}catch(Exception e){
			}
	    }catch (OutOfMemoryError e){
	    }finally{
	    	if(image != null){
	    		image.recycle();
	    	}
	    	
	    	System.gc();
	    	
	        disProgress();
	        
	        setBusy(false);
			tv.invalidate();
	    }
	}
	
	/**
	 * The file name is built from the current time as a four-digit year followed by two-digit
	 * month, day, hour, minute and second, then .jpg. getYear counts from 1900 and getMonth from
	 * zero, hence the offsets. The file is written at quality 100 into getImagePath and inserted
	 * into the external images table with its path and size.
	 */
	private void saveFile(Bitmap save_img) throws Exception{
		Date date = new Date();
		String fdir, fname;
		String title;
		
		fdir = getImagePath();
		
		title = String.format("%4d%02d%02d%02d%02d%02d.jpg", (date.getYear() + 1900), (date.getMonth() + 1), date.getDate(),
				 	date.getHours(), date.getMinutes(), date.getSeconds());
		fname = fdir + "/" + title;
		
		FileOutputStream out = null;
		
		try{
			out = new FileOutputStream(fname);
			
			save_img.compress(Bitmap.CompressFormat.JPEG, 100, out);
			
			out.flush();
			out.close();

			// The length is read only after close, so the recorded size includes all flushed
			// bytes.
			File fout = new File(fdir, title);
			
			ContentValues values = new ContentValues(6);
			values.put(Images.ImageColumns.TITLE, title);
			values.put(Images.ImageColumns.DISPLAY_NAME, title);
			values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
			values.put(Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
			values.put(Images.ImageColumns.DATA, fname);
			values.put(Images.ImageColumns.SIZE, fout.length());
			
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			
			Toast.makeText(context, R.string.msg_complete, Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(context, R.string.msg_exception, Toast.LENGTH_SHORT).show();
		}

		// When a target URI was supplied, the same bitmap is also compressed at quality 90 into
		// that URI. Errors on this path are silent.
		if(uriFname != null){
			OutputStream os = null;
			
			try{
				ContentResolver cr = context.getContentResolver();
				
				ContentValues values = new ContentValues(6);
				values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
				
				cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
				
				os = cr.openOutputStream(uriFname);
				
				save_img.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.close();
			}catch(Exception e){
			}
		}
		
		strSavedFileName = fname;
	}
	
	public boolean isBusy(){
		return(bBusy);
	}
	
	public void setBusy(boolean bBusy){
		this.bBusy = bBusy;
	}

	/**
	 * 画像を撮影するメソッド(実際の撮影処理は、コールバック内に記述)
	 */
	public void takePicture() {
	    // プレビューからコールバックする
	    camera.setPreviewCallback(savePreviewImage);
	}
	
	/**
	 * Converts an NV21-style frame to packed ARGB. The first width*height bytes are luma, then one
	 * interleaved V,U row for every two image rows, with each V,U pair shared by two adjacent
	 * pixels. Example: for width 4 and height 2, the chroma starts at byte 8, and both rows read
	 * from there.
	 */
	private final static void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height) {  

	    final int frameSize = width * height;   
	    int r, g, b, y1192, y, i, uvp, u, v; 
	       
	    for (int j = 0, yp = 0; j < height; j++) {   
	        // Image rows j and j+1 share chroma row j>>1, so uvp restarts at the same place for
	        // each pair of rows.
	        uvp = frameSize + (j >> 1) * width;   
	        u = 0;   
	        v = 0;   
	        for (i = 0; i < width; i++, yp++) {  
	               
	            // Bytes are masked with 0xff because Java bytes are signed. Luma below 16 is
	            // clamped to 0.
	            y = (0xff & yuv420sp[yp]) - 16;   
	            if (y < 0)   
	                y = 0;   
	            // Even columns read a new V,U pair, and the odd column that follows reuses it.
	            if ((i & 1) == 0) {   
	                v = (0xff & yuv420sp[uvp++]) - 128;   
	                u = (0xff & yuv420sp[uvp++]) - 128;   
	            }   

	            y1192 = 1192 * y;   
	            r = (y1192 + 1634 * v);   
	            g = (y1192 - 833 * v - 400 * u);   
	            b = (y1192 + 2066 * u);   

	            // Channels are fixed point with 10 fractional bits and clamped to 18 bits
	            // (262143). The shifts below keep bits 10 to 17 of each. Example: a luma byte of
	            // 235 with neutral chroma gives y=219, so 1192*219 = 261048, and 261048>>10 = 254
	            // for each channel.
	            r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);   
	            g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);   
	            b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);   

	            rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);   
	        }   
	    }   
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getNumberOfCameras(){
		// Below API 9 the count cannot be queried and a single camera is assumed.
		int rv = 1;
		
		if(Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT){
			// レベル9以上ならgetNumberOfCamerasが使用可
			rv = Camera.getNumberOfCameras();
		}
		
		return(rv);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getDefaultCameraInfo(){
		int rv;
		
        int[] info = getCameraInfo();
        
        if(-1 != info[Camera.CameraInfo.CAMERA_FACING_BACK]){
        	rv = info[Camera.CameraInfo.CAMERA_FACING_BACK];
        }else if(-1 != info[Camera.CameraInfo.CAMERA_FACING_FRONT]){
        	rv = info[Camera.CameraInfo.CAMERA_FACING_FRONT];
        }else{
        	rv = -1;
        }
        
        return(rv);
	}
	
	public boolean hasFeatureAutoFocus(){
		PackageManager pm = context.getApplicationContext().getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}
	
	public String getImagePath(){
		File fout;
		
		// Uses the configured folder on external storage, created if missing, and falls back to
		// the app's own files directory when external storage is not mounted.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// SDカードが使用できない場合
			// SDカードが存在するかどうか、存在してマウントされている場合に処理が進む
			fout = context.getFilesDir();
		}else{
			String fdir = Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.setting_fdir);
		    fout = new File(fdir);
		    
			if(!fout.exists()){
				fout.mkdirs();
			}
		}
		
		return(fout.getAbsolutePath());
	}

	/**
	 * Reverse lookup over getCameraInfo: returns the facing index whose stored id equals id, or
	 * -1.
	 */
	public int getCameraFacing(int id){
		int rv = -1;
		
		int[] info = getCameraInfo();
		
		for(int i = 0; i < info.length; i++){
			if(id == info[i]){
				rv = i;
				break;
			}
		}
		
		return(rv);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int[] getCameraInfo(){
		int[] rv = new int[2];
		
		for(int i = 0; i < 2; i++){
			rv[i] = -1;
		}
		
		if(Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT){
			// レベル9以上ならgetCameraInfoが使用可
			int num = getNumberOfCameras();
			
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        
	        // 各カメラのIDを取得
	        // Find the total number of cameras available
	        for (int i = 0; i < num; i++) {
	            Camera.getCameraInfo(i, info);
	            
	            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK || Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
	                rv[info.facing] = i;
	            }
	        }
		}
		
		return(rv);
	}
	
	/**
	 * Maps "no saved camera" (-1) to id 0 for setOrientation.
	 */
	public int getCameraID(){
		int rv = nscp.getCurrentCameraID();
		
		if(-1 == rv){
			rv = 0;
		}
		
		return(rv);
	}

	/**
	 * Order matters: the old camera is closed before the new one opens, the id is saved so
	 * surfaceCreated reopens it later, and the settings are re-applied because startCamera only
	 * attaches the surface and replays the flash.
	 */
	public void changeCamera(int id){
		stopCamera();
		nscp.setCurrentCameraID(id);
		startCamera(id);
		setCameraSetting();		// カメラ側を再設定
		
		String s;
		
		if(Camera.CameraInfo.CAMERA_FACING_FRONT == getCameraFacing(id)){
			s = context.getString(R.string.menu_camera_facing_front);
		}else{
			s = context.getString(R.string.menu_camera_facing_back);
		}
	    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * フォーカスのリスト取得(サポートされているフォーカス)
	 */
	public List<String> getSupportedFocusModes(){
		Camera.Parameters parameters = camera.getParameters();
		List<String> supportedFocusModes = parameters.getSupportedFocusModes();
		return supportedFocusModes;
	}
	
	/**
	 * フォーカスの取得
	 */
	public String getFocusMode(){
		return(camera.getParameters().getFocusMode());
	}
	
	/**
	 * フォーカスの設定
	 */
	public void setFocusMode(String value){
		Camera.Parameters parameters = camera.getParameters();
		
		try{
			parameters.setFocusMode(value);
			camera.setParameters(parameters);
			// カメラに設定
			Toast.makeText(context, NSCameraParameterItem.getString(context, value), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(context, context.getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 色調のリスト取得
	 */
	public List<String> getSupportedColorEffects(){
		Camera.Parameters parameters = camera.getParameters();
		List<String> supportedEffects = parameters.getSupportedColorEffects();
		return supportedEffects;
	}
	
	/**
	 * 色調の取得
	 */
	public String getColorEffects(){
		Camera.Parameters parameters = camera.getParameters();
		return(parameters.getColorEffect());
	}
	
	/**
	 * 色調の設定
	 */
	public void setColorEffects(String value){
		Camera.Parameters parameters = camera.getParameters();
		
		try{
			parameters.setColorEffect(value);
			camera.setParameters(parameters);
			// カメラに設定
			Toast.makeText(context, NSCameraParameterItem.getString(context, value), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(context, context.getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * ホワイトバランスを取得するメソッド
	 */
	public List<String> getSupportedWhiteBalances(){
		Camera.Parameters parameters = camera.getParameters();
		List<String> supportedWhiteBalances = parameters.getSupportedWhiteBalance();
		return supportedWhiteBalances;
	}
	
	/**
	 * ホワイトバランスを取得するメソッド
	 */
	public String getWhiteBalances(){
		Camera.Parameters parameters = camera.getParameters();
		return(parameters.getWhiteBalance());
	}
	
	/**
	 * ホワイトバランスを設定するメソッド
	 */
	public void setWhiteBalances(String value){
		Camera.Parameters parameters = camera.getParameters();
		
		try{
			parameters.setWhiteBalance(value);
			camera.setParameters(parameters);
			// カメラに設定
			Toast.makeText(context, NSCameraParameterItem.getString(context, value), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(context, context.getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * シーンモードのリスト取得
	 */
	public List<String> getSupportedSceneModes(){
		Camera.Parameters parameters = camera.getParameters();
		List<String> supportedSupportedSceneModes = parameters.getSupportedSceneModes();
		return supportedSupportedSceneModes;
	}
	
	/**
	 * シーンモード取得
	 */
	public String getSceneMode(){
		Camera.Parameters parameters = camera.getParameters();
		return(parameters.getSceneMode());
	}
	
	/**
	 * シーンモード設定
	 */
	public void setSceneMode(String value){
		Camera.Parameters parameters = camera.getParameters();
		
		try{
			parameters.setSceneMode(value);
			camera.setParameters(parameters);
			// カメラに設定
			Toast.makeText(context, NSCameraParameterItem.getString(context, value), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(context, context.getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * アンチバンディングのリスト取得
	 */
	public List<String> getSupportedAntibanding(){
		Camera.Parameters parameters = camera.getParameters();
		List<String> supportedSupportedAntibanding = parameters.getSupportedAntibanding();
		return supportedSupportedAntibanding;
	}
	
	/**
	 * アンチバンディング取得
	 */
	public String getAntibanding(){
		Camera.Parameters parameters = camera.getParameters();
		return(parameters.getAntibanding());
	}
	
	/**
	 * アンチバンディング設定
	 */
	public void setAntibanding(String value){
		Camera.Parameters parameters = camera.getParameters();
		
		try{
			parameters.setAntibanding(value);
			camera.setParameters(parameters);
			// カメラに設定
			Toast.makeText(context, NSCameraParameterItem.getString(context, value), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(context, context.getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * デジタルズームが有効かどうかを返すメソッド
	 */
	public boolean isZoom(){
		boolean rv;
		
		if(camera == null){
			rv = false;
		}else{
			Camera.Parameters parameters = camera.getParameters();
			rv = parameters.isZoomSupported();
		}
		
		return(rv);
	}
	
	/**
	 * 最大ズーム率を取得するメソッド
	 */
	public int getMaxZoom(){
		int rv;
		
		if(camera == null){
			rv = 0;
		}else{
			Camera.Parameters parameters = camera.getParameters();
			rv = parameters.getMaxZoom();
		}
		
		return(rv);
	}
	
	/**
	 * 使用可能なズーム率のリスト取得
	 */
	public List<Integer> getZoomRatios(){
		List<Integer> rv;
		
		if(camera == null){
			rv = null;
		}else{
			Camera.Parameters parameters = camera.getParameters();
			rv = parameters.getZoomRatios();
		}
		
		return(rv);
	}
	
	/**
	 * 現在のズーム率を取得するメソッド
	 */
	public int getZoom(){
		int rv;
		
		if(camera == null){
			rv = 0;
		}else{
			Camera.Parameters parameters = camera.getParameters();
			rv = parameters.getZoom();
		}
		
		return(rv);
	}
	
	/**
	 * ズーム率を設定するメソッド
	 */
	public void setZoom(int value){
		if(camera != null){
			// パラメータを取得
			try{
				Camera.Parameters parameters = camera.getParameters();
				
				// ズーム設定
				parameters.setZoom(value);
				
				// カメラに設定
				camera.setParameters(parameters);
			}catch(Exception e){
				Toast.makeText(context, context.getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 露出補正の設定が有効化のチェック
	 */
	public boolean isExposureCompensation(){
		// Exposure compensation is available from API 8. A range of 0 to 0 means the camera has no
		// compensation, so either bound being non-zero enables it.
		boolean rv = false;
		
		if(Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT){
		    if(getMaxExposureCompensation() != 0 || getMinExposureCompensation() != 0){
		    	rv = true;
            }
		}
		
		return(rv);
	}
	
	/**
	 * 露出補正の最大値を取得
	 */
	public int getMaxExposureCompensation(){
		Camera.Parameters parameters = camera.getParameters();
		
		return(parameters.getMaxExposureCompensation());
	}
	
	/**
	 * 露出補正の最小値を取得
	 */
	public int getMinExposureCompensation(){
		Camera.Parameters parameters = camera.getParameters();
		
		return(parameters.getMinExposureCompensation());
	}
	
	/**
	 * 露出補正の変化率を取得
	 */
	public float getExposureCompensationStep(){
		Camera.Parameters parameters = camera.getParameters();
		
		return(parameters.getExposureCompensationStep());
	}
	
	/**
	 * 現在の露出補正値を取得
	 */
	public int getExposureCompensation(){
		Camera.Parameters parameters = camera.getParameters();
		
		return(parameters.getExposureCompensation());
	}
	
	/**
	 * 露出補正値を設定
	 */
	public void setExposureCompensation(int value){
		Camera.Parameters parameters = camera.getParameters();
		
		try{
			// 露出補正設定
			parameters.setExposureCompensation(value);
			
			// カメラに設定
			camera.setParameters(parameters);
			Toast.makeText(context, context.getString(R.string.msg_setting), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(context, context.getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * フラッシュのリスト取得
	 */
	public List<String> getSupportedFlashModes(){
		Camera.Parameters parameters = camera.getParameters();
		List<String> supportedFlashModes = parameters.getSupportedFlashModes();
		return supportedFlashModes;
	}
	
	/**
	 * フラッシュモード取得
	 */
	public String getFlashModes(){
		Camera.Parameters parameters = camera.getParameters();
		return(parameters.getFlashMode());
	}
	
	/**
	 * フラッシュモード設定
	 */
	public void setFlashModes(String value){
		if(camera != null){
			Camera.Parameters parameters = camera.getParameters();
			
			try{
				parameters.setFlashMode(value);
				camera.setParameters(parameters);
				// カメラに設定
				strEnFlash = value;
				Toast.makeText(context, NSCameraParameterItem.getString(context, value), Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				Toast.makeText(context, context.getString(R.string.msg_nosupport), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Calls setFlashlightEnabled on the platform hardware service through reflection. bHwFlash is
	 * updated only when the call succeeds. Returns false on any failure, such as the service or
	 * method not being present.
	 */
	public boolean hardwareFlash(Boolean turnon){
		boolean rv = false;
		
		try{
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Object hwBinder = serviceManager.getMethod("getService", String.class).invoke(null, "hardware");
			Class<?>stubClass = Class.forName("android.os.IHardwareService$Stub");
			Method asInterface = stubClass.getMethod("asInterface", IBinder.class);
			Object service = asInterface.invoke(null, hwBinder);
			Class proxy = service.getClass();
			Method setFlashlightEnabled = proxy.getMethod("setFlashlightEnabled", boolean.class);
			setFlashlightEnabled.invoke(service,turnon);
			rv = true;
			bHwFlash = turnon;
		}catch(Exception e){
		}
		
		return(rv);
	}
	
	/**
	 * Applies the current sizePreview and sizePicture, which were set through the setters, then
	 * resizes the view to the preview size and restarts the preview.
	 */
	public void changeSize(){
		
		// プレビュー停止
        stopPreview(camera);
        
        try{
            // サイズ設定
	        Camera.Parameters parameters = camera.getParameters();
	        
	        if(sizePreview != null && sizePicture != null){
	        	parameters.setPreviewSize(sizePreview.width, sizePreview.height);
	        	parameters.setPictureSize(sizePicture.width, sizePicture.height);

	        	Log.v("tag", "Preview: " + sizePreview.width + " x " + sizePreview.height + "/Picture: " + sizePicture.width + " x " + sizePicture.height);
	        }
	        
	        camera.setParameters(parameters);
        }catch(Exception e){
        }
        
        // Uses sizePreview outside the try block, so it expects a preview size to have been set.
        setDisplaySize(sizePreview.width, sizePreview.height);
            
        // プレビュー再開
        startPreview(camera);
	}

	public Camera.Size getSizePreview() {
		return sizePreview;
	}

	public void setSizePreview(Camera.Size sizePreview) {
		this.sizePreview = sizePreview;
	}

	public Camera.Size getSizePicture() {
		return sizePicture;
	}

	public void setSizePicture(Camera.Size sizePicture) {
		this.sizePicture = sizePicture;
	}
	
	public List<Camera.Size> getSizeSupportedPreview(){
		return(sizeSupportedPreview);
	}
	
	public List<Camera.Size> getSizeSupportedPicture(){
		return(sizeSupportedPicture);
	}
	
	public int getViewW(){
		return(nViewW);
	}
	
	public int getViewH(){
		return(nViewH);
	}
	
	public int getOfsX(){
		return(nOfsX);
	}
	
	public int getOfsY(){
		return(nOfsY);
	}
	
	public void setInstTouchView(NSTouchView tv){
		this.tv = tv;
	}
	
	public void setInstPreference(NSCameraPreference pcp){
		this.nscp = pcp;
	}
	
	public void setFnameUri(Uri uriFname){
		this.uriFname = uriFname;
	}
	
	public String getSavedFileName(){
		return(this.strSavedFileName);
	}
	
	public void setTate(boolean b){
		this.bTate = b;
	}
	
	public void setDisplayOrientation(int n){
		nDisplayRotation = n;
	}
}
