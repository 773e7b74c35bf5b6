/*
 * An overlay view drawn on top of the camera preview. It paints a tiled frame around a preview
 * smaller than the display, an optional rule-of-thirds grid and an optional level indicator driven
 * by gravity readings. Preview geometry comes from NSCameraView and the toggles come from
 * NSCameraPreference. Both are injected through setInstCameraView and setInstPreference, which
 * must run before the first draw or touch because onDraw and onTouchEvent use them directly.
 * Touches track pointer positions by id and trigger a redraw unless the camera view is busy.
 * goShutter marks it busy and starts the capture.
 */
package jp.peldevo.android.nosoundcamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;

@SuppressLint("DefaultLocale")
class NSTouchView extends View{
	/**
	 * Three divisions give two interior grid lines in each direction.
	 */
	private static final int GRID_DIVIDE = 3;
	/**
	 * Per-axis change, in the units of the gravity readings, that GyroScope must exceed before it
	 * accepts a new vector and redraws.
	 */
	private static final float GYRO_MARGIN = 0.15f;
	/**
	 * Standard gravity; a reading divided by it is a fraction of g, which is then scaled to 0 to
	 * 90 degrees.
	 */
	private static final float G_VALUE = 9.81f;
	private static final boolean DEBUG = false;


	private Context context;
	/**
	 * Maps each pointer id, as a decimal string, to its last position: added on down, removed on
	 * up, updated in place on move.
	 */
	private HashMap<String,Point> posTouch = new HashMap<String,Point>();
	private Point posCatchPosition[] = new Point[2];
	/**
	 * Last accepted gravity vector (x, y, z); it starts at all zeros, so the first reading far
	 * enough from zero is accepted.
	 */
	private float fGyroValue[] = new float[3];
	NSCameraInterface nsci;
	private NSCameraView cv;
	private NSCameraPreference nscp;

	private Bitmap imgBg;

	Point debugDegree = new Point();

	/**
	 * Full display size in pixels, used as the frame bounds and as the centre of the level
	 * indicator.
	 */
	private Point posDispSize;

	/**
	 * Width of the scope drawable, used as the level indicator's diameter; the bitmap is decoded
	 * only to read this width.
	 */
	private int scope_size;


	@SuppressLint("NewApi") public NSTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(true);
		this.context = context;
		posCatchPosition[0] = new Point();
		posCatchPosition[1] = new Point();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		this.posDispSize = new Point();
		if( Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT ){
			disp.getSize(posDispSize);
		}else{
			posDispSize.x = disp.getWidth();
			posDispSize.y = disp.getHeight();
		}

		Resources r = context.getResources();
		imgBg = BitmapFactory.decodeResource(r, R.drawable.bg);
		scope_size = BitmapFactory.decodeResource(r, R.drawable.scope).getWidth();
	}

	public void startTouchView(){
		this.setFocusable(true);
	}

	/**
	 * Draw order matters: the frame goes first so the grid and the level indicator are painted
	 * over it.
	 */
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//Frame around a preview smaller than the display
		previewWindow(canvas);

		//Grid (rule of third)
		if( this.nscp.isGrid() ) previewGrid(canvas);

		//Gyro Scope (Jackle)
		if( nscp.isGyroscope() ) previewGyroScope(canvas);

		return;
	}

	private void previewGrid( Canvas canvas ){
		// Preview rectangle in view coordinates; e.g. offset (0,120) with a 720x960 view gives
		// lines at x=240 and 480 and at y=440 and 760.
		Rect size = new Rect( cv.getOfsX(), cv.getOfsY(), cv.getOfsX()+cv.getViewW(), cv.getOfsY()+cv.getViewH() );
		int width_step = size.width()/GRID_DIVIDE;
		int height_step = size.height()/GRID_DIVIDE;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0F);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);

		for( int i=1; i<GRID_DIVIDE; i++ ){
			int x = size.left+width_step*i;
			int y = size.top+height_step*i;
			canvas.drawLine( x, size.top, x, size.bottom, paint);
			canvas.drawLine( size.left, y, size.right, y, paint);
		}
	}

	private void previewGyroScope( Canvas canvas ){
		int r_gyro;
		if( posDispSize.y > posDispSize.x ){
			r_gyro = scope_size/2;
		}else{
			r_gyro = scope_size/2;
		}
		Point center = new Point( posDispSize.x/2, posDispSize.y/2 );

		// Each axis becomes sin(reading/g × 90°); e.g. a y reading of 4.905 gives 45° and a value
		// of about 0.707.
		double dRollRad = Math.sin( Math.toRadians(90.0f * fGyroValue[1]/G_VALUE) );
		double dPitchRad = Math.sin( Math.toRadians(90.0f * fGyroValue[0]/G_VALUE) );
		double dYawRad = Math.sin( Math.toRadians(90.0f * fGyroValue[2]/G_VALUE) );

		// どの向きとか決めるために必要な水平角度
		double dTilt = 0.0f;
		// Direction of the roll/pitch vector in degrees. atan covers only -90..90, so negative
		// pitch adds 180; e.g. pitch -0.5 and roll 0.5 give (360-45+180)%360 = 135.
		if( 0.0 <= dPitchRad ){
			dTilt = (360.0f + Math.toDegrees( Math.atan(dRollRad/dPitchRad) )) % 360.0f;
		}else{
			if( 0.0 > dPitchRad )
				dTilt = (360.0f + Math.toDegrees( Math.atan(dRollRad/dPitchRad) ) + 180.0f) % 360.0f;
		}


		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3.0F);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.YELLOW);

		// Red marks a tilt within one degree of a multiple of 90, meaning the device is level on
		// one axis.
		if( 1.0 > dTilt%90 || 89.0 < dTilt%90 ) paint.setColor(Color.RED);

		// Four spokes 90° apart, rotated by the tilt; y is negated because canvas y grows
		// downward, and the Rect only carries the two endpoints before it is moved to the centre.
		for( int i=0; i<360; i+=90 ){
			Rect d = new Rect( 0, 0, (int)(r_gyro*Math.cos(Math.toRadians(i+dTilt))), (int)( ((r_gyro*Math.sin(Math.toRadians(i+dTilt)))) * -1) );
			d.offset(center.x, center.y);
			canvas.drawLine( d.left, d.top, d.right, d.bottom, paint );
		}

		int x,y;
		// The marker sits opposite the tilt direction, at a distance scaled by the z value, and
		// turns red when that value is within ±0.01.
		x = center.x + (int)((r_gyro*Math.cos(Math.toRadians(dTilt-180)))*dYawRad);
		y = center.y + (int)((((r_gyro*Math.sin(Math.toRadians(dTilt-180)))*-1))*dYawRad);
		paint.setStrokeWidth(3.0F);
		paint.setColor(Color.YELLOW);
		if( 0.01 > dYawRad && -0.01 < dYawRad ) paint.setColor(Color.RED);

		// 上下の傾き具合を表現するマークがはみ出さないように
		if( r_gyro >= Math.sqrt((center.x-x)*(center.x-x)+(center.y-y)*(center.y-y)) ){
			// Two strokes at 90° and 270° from the tilt form one bar through the marker, at right
			// angles to the tilt spoke.
			int r = r_gyro/3;
			for( int i=90; i<360; i+=180 ){
				Rect p = new Rect( 0, 0, (int)(r*Math.cos(Math.toRadians(i+dTilt))), (int)( ((r*Math.sin(Math.toRadians(i+dTilt)))) * -1) );
				p.offset(x, y);
				canvas.drawLine( p.left, p.top, p.right, p.bottom, paint );
			}
		}
	}

	private void previewWindow( Canvas canvas ){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rectTmp = new Rect();
		Rect rectPreviewSize = new Rect( cv.getOfsX(), cv.getOfsY(), cv.getOfsX()+cv.getViewW(), cv.getOfsY()+cv.getViewH() );

		// The frame is drawn only when the preview leaves some part of the display uncovered.
		if( 0<rectPreviewSize.left || 0<rectPreviewSize.top || rectPreviewSize.right<posDispSize.x || rectPreviewSize.bottom < posDispSize.y ){
			canvas.save();
			Region.Op op = Region.Op.DIFFERENCE;
			rectTmp = new Rect( 0, 0, posDispSize.x, posDispSize.y );
			canvas.clipRect(rectTmp);
			rectTmp = new Rect( rectPreviewSize.left+3, rectPreviewSize.top+3, rectPreviewSize.right-3, rectPreviewSize.bottom-3);
			// Clipping to the display minus the preview inset by 3 px keeps the tiles and bevel
			// outside the preview image.
			canvas.clipRect(rectTmp,op);
			int w = imgBg.getWidth();
			int h = imgBg.getHeight();
			for( int y=0; y<posDispSize.y; y+=h ){
				for( int x=0; x<posDispSize.x; x+=w ){
					canvas.drawBitmap(imgBg, x, y, paint);
				}
			}
			// Five passes from -2 to 2 draw a 5 px bevel, with darker top and left edges and
			// lighter bottom and right edges.
			for( int i=-2; i<3; i++ ){
				paint.setColor( Color.argb( 0xFF, 16, 16, 16) );
				canvas.drawLine( rectPreviewSize.left-i, rectPreviewSize.top-i, rectPreviewSize.right+i, rectPreviewSize.top-i, paint);
				canvas.drawLine( rectPreviewSize.left-i, rectPreviewSize.top-i, rectPreviewSize.left-i, rectPreviewSize.bottom+i, paint);
				paint.setColor( Color.argb(0xFF, 80, 80, 80) );
				canvas.drawLine( rectPreviewSize.left-i, rectPreviewSize.bottom+i, rectPreviewSize.right+i, rectPreviewSize.bottom+i, paint);
				canvas.drawLine( rectPreviewSize.right+i, rectPreviewSize.top-i, rectPreviewSize.right+i, rectPreviewSize.bottom+i, paint);
			}

			// Restores the clip saved before the DIFFERENCE clip above; a UNION clip is ignored by
			// the hardware renderer, which would keep the overlays out of the preview.
			canvas.restore();
		}

		canvas.drawColor(Color.TRANSPARENT);

	}

	/**
	 * Text lines are 28 px apart, starting at y=32.
	 */
	private void previewDebugInfo( Canvas canvas ){
		int y = 32;
		Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
		tp.setTextSize(24);
		tp.setColor(Color.YELLOW);
		String pos = "タッチ　: " + posCatchPosition[0].toString() + ","+ posCatchPosition[1].toString();
		canvas.drawText( pos, 100, y, tp );
		y += 28;
		pos = "deg1,deg2: "+this.debugDegree.toString();
		canvas.drawText(pos, 100, y, tp);
		y += 28;
	}

	@Override @TargetApi(Build.VERSION_CODES.FROYO)
	public boolean onTouchEvent(MotionEvent event) {
		Point touch, pos=new Point();
		int action = event.getAction();
		int count = event.getPointerCount();
		int index;

		// Uses getActionIndex where available; otherwise it decodes the pointer index from the
		// action bits.
		if( Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT ){
			index = event.getActionIndex();
		}else{
			index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		}

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				pos.x = (int)event.getX(index);
				pos.y = (int)event.getY(index);
				// A new Point is made for each event, so every pointer entry owns its own object
				// that the move case can mutate.
				posTouch.put( event.getPointerId(index)+"", pos );
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				posTouch.remove( event.getPointerId(index)+"" );
				break;
			case MotionEvent.ACTION_MOVE:
				// Each moving pointer must already have been recorded by its down event, since the
				// looked-up Point is written to directly.
				for( int i=0; i<count; i++ ){
					touch = posTouch.get( event.getPointerId(i)+"" );
					touch.x = (int)event.getX(i);
					touch.y = (int)event.getY(i);
				}
				pos.x = (int)event.getX(0);
				pos.y = (int)event.getY(0);
			default:
				break;
		}

		if( !cv.isBusy() ){		// shutter中はタッチイベントを殺す
			dispOut();
		}
		// Returning true consumes every event, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	/**
	 * Busy is set before capture so that touches stop redrawing. The autofocus path clears it
	 * again if focusing cannot start, and false is returned only in that case.
	 */
	public boolean goShutter( boolean auto_focus, NSCameraInterface nsci ){
		boolean rv = true;
		this.nsci = nsci;
		cv.setBusy(true);
		if( !auto_focus ){
			cv.getPicture();
		}else{
			rv = cv.goAutoFocus(true);
			if( !rv ) {
				cv.setBusy(false);
			}
		}
		invalidate();

		return rv;
	}

	/**
	 * Forwards to the interface stored by goShutter, so goShutter must have run first.
	 */
	public void doneGetPicture(){
		nsci.doneGetPicture();
	}

	public void dispOut(){
		invalidate();
	}

	/**
	 * Updates are ignored unless an axis moves by more than 0.15; e.g. (0,0,9.81) followed by
	 * (0.1,0.1,9.81) is dropped. The caller's array itself is kept, so later writes to it change
	 * the stored values.
	 */
	public void GyroScope( float[] gravity ){
		if( GYRO_MARGIN < Math.abs(fGyroValue[0]-gravity[0]) ||
			GYRO_MARGIN < Math.abs(fGyroValue[1]-gravity[1]) ||
			GYRO_MARGIN < Math.abs(fGyroValue[2]-gravity[2]) ){
			fGyroValue = gravity;
			invalidate();
		}

	}


	/**
	 * True only when the mirror preference is on and the current camera faces the front.
	 */
	public boolean isMirrorOVimage(){
		boolean rv = false;

		if( nscp.isMirror() ){
			if( Camera.CameraInfo.CAMERA_FACING_FRONT == cv.getCameraFacing( cv.getCameraID() ) ){
				rv = true;
			}
		}

		return rv;
	}


	/**
	 * Returns the internal Point itself, so changes the caller makes to it affect this view.
	 */
	public Point getDispSize(){
		return posDispSize;
	}


	public void setInstCameraView(NSCameraView cv){

		this.cv = cv;
	}

	public void setInstPreference(NSCameraPreference pcp){
		this.nscp = pcp;
	}


}
