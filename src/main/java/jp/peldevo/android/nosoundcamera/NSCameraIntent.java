/*
 * Shows one picture, given as the EXTRA_STREAM URI, full screen in an NSCameraIntentView, with a
 * banner ad and analytics tracking. The integer "msg" extra picks the controls: mode 1 shows a
 * keep button that returns RESULT_OK and a delete button that removes the file and its media store
 * row, and mode 2 shows a gallery of the other images in the same folder. strSaveFname holds the
 * URI on screen. The share menu, delete, state saving and gallery listing all read it, and gallery
 * taps or state restore replace it only after the view reloads. If the first load fails the
 * activity shows a toast and finishes.
 */
package jp.peldevo.android.nosoundcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NSCameraIntent extends Activity {
    /**
     * Kept so the inner listeners can use the activity as a Context for dialogs and toasts.
     */
    private Context nsci = null;
    private NSCameraIntentView nsciv = null;
    private String strSaveFname = null;
    private List<String> strImageFiles = new ArrayList<String>();
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Fullscreen and no title are requested before setContentView, which is required for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.nsciv);

        nsciv = (NSCameraIntentView) findViewById(R.id.vcintentview);
        nsci = this;

        Button bt8 = (Button) findViewById(R.id.button08);
        Button bt9 = (Button) findViewById(R.id.button09);
        Gallery gallery = (Gallery) findViewById(R.id.gallery1);

        try {
            // A missing extras bundle or a non-numeric msg throws here; the empty catch then
            // leaves the buttons and gallery as the layout declares them.
            int mode = Integer.parseInt(getIntent().getExtras().get("msg").toString());

            if (1 == mode) {
                bt8.setVisibility(View.VISIBLE);
                bt9.setVisibility(View.VISIBLE);
            } else if (2 == mode) {
                // Gallery mode hides both buttons; setupGallery later runs only if the gallery
                // ended up visible.
                gallery.setVisibility(View.VISIBLE);
                bt8.setVisibility(View.INVISIBLE);
                bt9.setVisibility(View.INVISIBLE);
            } else {
                bt8.setVisibility(View.INVISIBLE);
                bt9.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }

        // AdMob
        adView = (AdView)findViewById(R.id.adMobIntent);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        bt8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Keep: the picture stays on storage and the caller gets RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        bt9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String title = getString(R.string.msg_delete);
                String msg = getString(R.string.dialog_delete);
                AlertDialog.Builder ad = new AlertDialog.Builder(nsci);
                ad.setIcon(R.drawable.ic_launcher);
                ad.setTitle(title);
                ad.setMessage(msg);
                // Non-cancelable, so only Yes or No closes the dialog; No does nothing and leaves
                // the picture shown.
                ad.setCancelable(false);
                ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Finishing without setResult leaves the caller's result at the default
                        // RESULT_CANCELED.
                        fileDelete();
                        finish();
                    }
                });
                ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                ad.show();
            }
        });

        strSaveFname = null;
        boolean result = false;
        try {
            // A missing extra or a failed load leaves result false; the exception itself is
            // ignored.
            strSaveFname = getIntent().getExtras().get(Intent.EXTRA_STREAM).toString();
            result = nsciv.startView(strSaveFname);
        } catch (Exception e) {
        }
        // The gallery lists the folder of the loaded file, so it is filled only after a successful
        // load.
        if (result && gallery.getVisibility() == View.VISIBLE) {
            setupGallery(gallery);
        }

        if (!result) {
            Toast.makeText(this, R.string.msg_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // The ad is released before super.onDestroy, and the view's bitmaps are recycled after it.
        adView.destroy();

        super.onDestroy();
        nsciv.closeView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean rv = true;
        // Back is acted on at key-up and consumed; every other key event, including the back
        // key-down, goes to the normal dispatch.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_UP) {
            finish();
        } else {
            rv = super.dispatchKeyEvent(e);
        }
        return rv;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ref = super.onCreateOptionsMenu(menu);

        // Item ids 3 and 4 are matched in onOptionsItemSelected, so both places must change
        // together.
        menu.add(Menu.NONE, 3, 3, R.string.menu_common).setIcon(R.drawable.share);
        menu.add(Menu.NONE, 4, 4, R.string.menu_infomation).setIcon(R.drawable.help);

        return ref;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is returned whichever item was handled.
        boolean ref = super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case 3:
                showPicture();
                break;
            case 4:
                showHelp(this);
                break;
            default:
                break;
        }
        return ref;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URI is saved; zoom and pan are not, so a restored view starts again at the
        // fitted size.
        outState.putString("CURRENT_FILE_PATH", strSaveFname);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already loaded the intent's file by now, so the view is closed before the
        // saved file is loaded again.
        String fname = savedInstanceState.getString("CURRENT_FILE_PATH");
        if (fname != null) {
            nsciv.closeView();
            boolean result = nsciv.startView(fname);
            if (result) {
                strSaveFname = fname;
            } else {
                nsciv.closeView();
                Toast.makeText(nsci, getString(R.string.msg_exception),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void fileDelete() {
        String filename = strSaveFname.replaceAll("file:///", "/");
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = getContentResolver();
                // Finds the media store row whose DATA column equals the path, so the media index
                // stops listing the deleted file.
                cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                            MediaStore.Images.Media._ID
                        },
                        MediaStore.Images.Media.DATA + " = ?",
                        new String[] {
                            filename
                        },
                        null);
                // Only the first matching row is removed.
                if (0 != cursor.getCount()) {
                    cursor.moveToFirst();
                    Uri uri = ContentUris.appendId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                    .buildUpon(), cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Images.Media._ID))).build();
                    contentResolver.delete(uri, null, null);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    private void showPicture() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The stream is the URI string as received, so the receiving app gets the same scheme and
        // path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(strSaveFname));
        intent.putExtra(Intent.EXTRA_TEXT, " #PiPCamera");
        startActivity(intent);
    }

    private void showHelp(Context context) {
        // The dialog title is the app name and version strings joined by a space.
        String title = getString(R.string.app_name2) + " " + getString(R.string.app_ver);
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setIcon(R.drawable.ic_launcher);
        ad.setTitle(title);
        ad.setCancelable(false);
        ad.setMessage(R.string.information_view_text);
        ad.setPositiveButton("OK", null);
        ad.show();
    }

    @SuppressLint("DefaultLocale")
    private void setupGallery(Gallery gallery) {
        File file_name = new File(strSaveFname.replaceAll("file:///", "/"));
        String path = file_name.getParent();

        // A stream that is no file in a listable folder gives an empty gallery.
        File dir = new File((path != null) ? path : "");
        File[] filelist = dir.listFiles();
        if (filelist == null) {
            filelist = new File[0];
        }

        strImageFiles.clear();

        for (File file : filelist) {
            String ext = "";
            String fn = file.getName();
            int ch = fn.lastIndexOf('.');
            if (ch >= 0) {
                ext = fn.substring(ch + 1);
            }
            if (!ext.equals("")) {
                String mime_type = MimeTypeMap.getSingleton().
                        getMimeTypeFromExtension(ext.toLowerCase());
                // Unknown extensions have no MIME type
                if (mime_type != null && 5 < mime_type.length()) {
                    // The length check above keeps substring(0, 5) from throwing on short types.
                    if (mime_type.substring(0, 5).equals("image")) {
                        String image_file = "file://" + file.getPath();
                        strImageFiles.add(image_file);
                    }
                }
            }
        }
        // Sorting and then reversing leaves the URIs in descending string order.
        Collections.sort(strImageFiles);
        Collections.reverse(strImageFiles);

        // The adapter reads strImageFiles directly, so the list is filled before the adapter is
        // set.
        gallery.setAdapter(new ImageAdapter(this));

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // position indexes the same list the adapter counted.
                String fname = strImageFiles.get(position);
                nsciv.closeView();
                boolean result = nsciv.startView(fname);
                if (result) {
                    strSaveFname = fname;
                } else {
                    nsciv.closeView();
                    Toast.makeText(nsci, getString(R.string.msg_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds one thumbnail view for each entry of strImageFiles, with the item background taken
     * from the default_gallery style.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
            // Index 0 of default_gallery supplies the item background; 0 means no background
            // resource.
            TypedArray styledAttrs = obtainStyledAttributes(R.styleable.default_gallery);
            mGalleryItemBackground = styledAttrs.getResourceId(0, 0);
            styledAttrs.recycle();
        }

        public int getCount() {
            return strImageFiles.size();
        }

        /**
         * Items are identified by position only; the click listener reads the URI from
         * strImageFiles.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new ImageView is made on every call; convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            String fname =
                    strImageFiles.get(position).replaceAll("file:///", "/");
            Bitmap bmp = null;

            Cursor cursor = null;
            try {
                ContentResolver contentResolver = getContentResolver();
                // Looks up the media store ID for the file path so that the system micro thumbnail
                // can be fetched.
                cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                            MediaStore.Images.Media._ID
                        },
                        MediaStore.Images.Media.DATA + " = ?",
                        new String[] {
                            fname
                        },
                        null);

                int num = cursor.getCount();
                if (num > 0) {
                    cursor.moveToFirst();
                    // A file missing from the media store, or any lookup error, leaves bmp null,
                    // and the cell shows only its background.
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    bmp = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                }
            } catch (Exception e) {
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            ImageView i = new ImageView(mContext);
            i.setImageBitmap(bmp);
            // Each cell is 128 by 128 pixels, and FIT_XY stretches the thumbnail to fill it
            // whatever its aspect ratio.
            i.setLayoutParams(new Gallery.LayoutParams(128,128));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            i.setBackgroundResource(mGalleryItemBackground);

            return i;
        }
    }
}
