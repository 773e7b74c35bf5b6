/*
 * Displays one picture from a URI and lets the user drag it with one finger and pinch-zoom it with
 * two. startView decodes the source bitmap and fits it to 80% of the display. Each touch event
 * updates the pointer map and the state st, then dispOut redraws the picture into a display-sized
 * off-screen bitmap that onDraw copies onto the view. The image rectangle and the scale mult are
 * the state carried between touches, and setDispImage reloads the last file itself when it finds
 * the canvas released by closeView.
 */
package jp.peldevo.android.nosoundcamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

@SuppressLint("NewApi")
class NSCameraIntentView extends View {
    private Context context;
    private String file_path;
    /**
     * Maps each pointer ID, as a string, to its latest position; an entry is added on down,
     * removed on up and updated on move.
     */
    private HashMap<String, PointF> points = new HashMap<String, PointF>();
    /**
     * Touch state: 0 after an up, 1 after a down, 3 on the first move after a down, 2 on later
     * moves.
     */
    private int st;
    /**
     * True while a touch that began inside the image is dragging or zooming it.
     */
    private boolean catch_flag;
    /**
     * Screen rectangle the picture is drawn into, as its left-top and right-bottom corners.
     */
    private int img_lt_x, img_lt_y;
    private int img_rb_x, img_rb_y;
    /**
     * Offset of the grab point from the image's left-top corner, in source pixels, so it stays
     * valid when mult changes.
     */
    private int diff_x, diff_y;
    /**
     * Screen point held fixed while zooming: the first finger's position when the second finger
     * went down.
     */
    private int lock_x, lock_y;
    /**
     * First pointer position from the previous redraw.
     */
    private int old_x, old_y;
    /**
     * Finger distance at the previous pinch step; each step scales by the ratio to it.
     */
    private int old_dis;
    private int pos_dis;
    /**
     * Display-sized composition bitmap that onDraw shows.
     */
    private Bitmap img = null;
    /**
     * Decoded source picture.
     */
    private Bitmap img1 = null;
    private Canvas imgDisp = null;
    /**
     * Screen pixels per source pixel.
     */
    private float mult;
    private int img_w;
    private int img_h;
    private int disp_w;
    private int disp_h;

    public NSCameraIntentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setBackgroundColor(Color.BLACK);

        Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Display.getSize is used from API 14 on, and the older getWidth and getHeight before
        // that; the size is that of the whole display, not of this view.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            Point p = new Point();
            disp.getSize(p);
            disp_w = p.x;
            disp_h = p.y;
        } else {
            disp_w = disp.getWidth();
            disp_h = disp.getHeight();
        }
    }

    /**
     * A null argument keeps the previous file_path, which setDispImage relies on to reload.
     * Returns false when the URI cannot be parsed, opened or decoded; the view then shows nothing.
     */
    public boolean startView(String inFilePath) {
        boolean rv = true;
        img = null;
        img1 = null;
        imgDisp = null;

        Uri uri = null;
        if (inFilePath != null) {
            file_path = inFilePath;
        }

        try {
            uri = Uri.parse(file_path);
        } catch (Exception e) {
            rv = false;
        }
        if (rv) {
            try {
                try {
                    // Decoding is retried once after a garbage collection if it runs out of
                    // memory; a second OutOfMemoryError propagates.
                    img1 = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    img1 = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                }
            } catch (FileNotFoundException e) {
                rv = false;
            } catch (IOException e) {
                rv = false;
            }
            // A file that decodes to no image, such as an empty one, cannot be shown either.
            if (img1 == null) {
                rv = false;
            }
            if (rv) {
                // RGB_565 uses two bytes per pixel, half of ARGB_8888; the picture is composed
                // here and not straight on the view canvas.
                img = Bitmap.createBitmap(disp_w, disp_h, Bitmap.Config.RGB_565);
                img_w = img1.getWidth();
                img_h = img1.getHeight();
                imgDisp = new Canvas(img);
                st = 0;
                catch_flag = false;
                // Fit example: a 4000x3000 image on a 1000x1600 display gives ratios 4 and 1.875.
                // The larger wins, so mult is 0.25, then 0.2 after the 80% margin, and the picture
                // is drawn 800x600 with its left-top at (100, 500) and its right-bottom at (900,
                // 1100).
                float mult_w = ((float) img_w / (float) disp_w);
                float mult_h = ((float) img_h / (float) disp_h);
                if (mult_h > mult_w) {
                    mult = 1 / mult_h;
                } else {
                    mult = 1 / mult_w;
                }
                mult *= 0.8f;
                lock_x = 0;
                lock_y = 0;
                diff_x = 0;
                diff_y = 0;
                old_dis = 0;
                pos_dis = 0;

                img_lt_x = (int) ((disp_w / 2) - ((img_w * mult) / 2));
                img_lt_y = (int) ((disp_h / 2) - ((img_h * mult) / 2));
                img_rb_x = (int) ((disp_w / 2) - ((img_w * mult) / 2) + (img_w * mult));
                img_rb_y = (int) ((disp_h / 2) - ((img_h * mult) / 2) + (img_h * mult));
                // Draws the first frame; imgDisp is already set, so setDispImage does not call
                // back into startView.
                dispOut();

                setFocusable(true);
            }
        }
        return rv;
    }

    public void closeView() {
        // Bitmaps are recycled only when both exist; otherwise the references are just dropped.
        if (img != null && img1 != null) {
            img.recycle();
            img1.recycle();
        }
        img = null;
        img1 = null;

        if (imgDisp != null) {
            imgDisp = null;
        }

        System.gc();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (img != null) {
            canvas.drawBitmap(img, 0, 0, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int count = event.getPointerCount();

        int index;
        // getActionIndex exists from API 8 on; older systems take the index from the action bits.
        if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
            index = event.getActionIndex();
        } else {
            index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each pointer is keyed by its pointer ID, not its index, which can change as
                // other fingers lift.
                points.put("" + event.getPointerId(index), new PointF(event.getX(index), event.getY(index)));
                st = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                points.remove("" + event.getPointerId(index));
                st = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < count; i++) {
                    // Looks up the stored position of each pointer in the event and overwrites it
                    // in place.
                    PointF pos = points.get("" + event.getPointerId(i));
                    pos.x = event.getX(i);
                    pos.y = event.getY(i);
                }
                if (st == 1) {
                    st = 3; // first move after point down
                } else {
                    st = 2; // point move
                }
                break;
        }

        // Every event redraws and returns true, so the view keeps receiving the rest of the
        // gesture.
        dispOut();
        return true;
    }

    private void dispOut() {
        setDispImage();
        this.invalidate();
    }

    private void setDispImage() {
        // After closeView the canvas is gone, so the picture is reloaded from the stored
        // file_path; that startView draws the frame itself, so this call returns without drawing.
        if (imgDisp == null) {
            closeView();
            startView(null);
            return;
        }
        // Background clear
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        imgDisp.drawRect(new Rect(0, 0, disp_w, disp_h), paint);

        int pos0_x = 0, pos0_y = 0;
        int pos1_x = 0, pos1_y = 0;
        // HashMap order, not the order the fingers went down, decides which finger counts as
        // first; with three or more fingers no case below matches and the picture is only redrawn.
        Object[] keys = points.keySet().toArray();

        int len = keys.length;
        if (len >= 1) {
            PointF pos0 = points.get(keys[0]);
            pos0_x = (int) pos0.x;
            pos0_y = (int) pos0.y;

            if (len == 2) {
                PointF pos1 = points.get(keys[1]);
                pos1_x = (int) pos1.x;
                pos1_y = (int) pos1.y;
            }
        }
        switch (len) {
            case 0:
                if (st == 0) {
                    catch_flag = false;
                }
                break;
            case 1:
                if (st == 1) {
                    // A single finger going down inside the image stores the grab offset in source
                    // pixels, e.g. mult 0.2, left-top (100, 500) and a touch at (300, 600) give
                    // (1000, 500).
                    if (pos0_x >= img_lt_x && pos0_y >= img_lt_y && pos0_x <= img_rb_x && pos0_y <= img_rb_y) {
                        diff_x = (int) ((pos0_x - img_lt_x) / mult);
                        diff_y = (int) ((pos0_y - img_lt_y) / mult);
                        catch_flag = true;
                    } else {
                        diff_x = 0;
                        diff_y = 0;
                        catch_flag = false;
                    }
                } else if (st >= 2) {
                    if (catch_flag) {
                        // A drag keeps the grabbed source pixel under the finger: with the values
                        // above, a move to (400, 700) puts the left-top at (200, 600).
                        img_lt_x = (int) (pos0_x - (diff_x * mult));
                        img_rb_x = (int) (img_lt_x + (img_w * mult));
                        img_lt_y = (int) (pos0_y - (diff_y * mult));
                        img_rb_y = (int) (img_lt_y + (img_h * mult));
                    }
                }
                break;
            case 2:
                if (st == 1) {
                    // When the second finger goes down, the first finger's position from the
                    // previous redraw becomes the zoom anchor.
                    lock_x = old_x;
                    lock_y = old_y;
                } else if (st == 3) {
                    if (catch_flag) {
                        // The first two-finger move records the starting distance.
                        old_dis = (int) Math.sqrt(Math.pow(pos0_x - pos1_x, 2) + Math.pow(pos0_y - pos1_y, 2));
                    }
                } else if (st == 2) {
                    if (catch_flag) {
                        pos_dis = (int) Math.sqrt(Math.pow(pos0_x - pos1_x, 2) + Math.pow(pos0_y - pos1_y, 2));
                        // Example: fingers moving from 200 to 300 pixels apart give mult2 1.5, so
                        // mult 0.2 becomes 0.3. Shrinking stops once mult is at or below 0.1 and
                        // growing once it reaches 10, though one step can pass either limit.
                        if (Math.abs(old_dis - pos_dis) > 0) {
                            float mult2 = (float) pos_dis / (float) old_dis;
                            if (old_dis > pos_dis) {
                                if (mult > 0.1) {
                                    mult *= mult2;
                                }
                            } else if (old_dis < pos_dis) {
                                if (mult < 10.0f) {
                                    mult *= mult2;
                                }
                            }
                            // The rectangle is rebuilt around the anchor so the grabbed source
                            // pixel stays at lock_x, lock_y.
                            img_lt_x = (int) (lock_x - (diff_x * mult));
                            img_rb_x = (int) (img_lt_x + (img_w * mult));
                            img_lt_y = (int) (lock_y - (diff_y * mult));
                            img_rb_y = (int) (img_lt_y + (img_h * mult));
                        }
                        // Each step scales relative to the previous step, not to the start of the
                        // pinch.
                        old_dis = pos_dis;
                    }
                }
                break;
        }
        // Kept for the next call, where a second finger going down uses it as the anchor.
        old_x = pos0_x;
        old_y = pos0_y;

        // The whole source is scaled into the current screen rectangle; parts outside the display
        // are clipped.
        Rect src = new Rect(0, 0, img_w, img_h);
        Rect dst = new Rect(img_lt_x, img_lt_y, img_rb_x, img_rb_y);
        imgDisp.drawBitmap(img1, src, dst, null);
    }
}
