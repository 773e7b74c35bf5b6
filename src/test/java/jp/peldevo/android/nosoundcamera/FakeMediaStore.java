/*
 * Stands in for the device media provider that AppTest registers under "media": every insert,
 * query and delete goes to one in-memory SQLite table of images whatever the URI, and paths() lets
 * a test read back what the app saved. Update and getType return 0 and null.
 */
package jp.peldevo.android.nosoundcamera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider for the tests: one in-memory table of images.
 */
public class FakeMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, lost once shutdown closes it.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
				+ " mime_type TEXT, datetaken INTEGER, _size INTEGER)");
		return(true);
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id goes on the end of the given URI, 3 for the third row of an empty table,
		// or -1 when the insert fails.
		return(ContentUris.withAppendedId(uri, db.insert("images", null, values)));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return(db.query("images", projection, selection, args, null, null, order));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// The selection is ignored and the row is taken from the URI's last segment, so a URI that
		// ends without an id matches no row.
		return(db.delete("images", "_id = ?", new String[] {uri.getLastPathSegment()}));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return(0);
	}

	@Override
	public String getType(Uri uri) {
		return(null);
	}

	/** The paths of the rows, in insertion order. */
	public List<String> paths() {
		List<String> rv = new ArrayList<String>();
		// Ordering by _id gives the order of insertion.
		Cursor c = db.query("images", new String[] {"_data"}, null, null, null, null, "_id");
		while (c.moveToNext()) {
			rv.add(c.getString(0));
		}
		c.close();
		return(rv);
	}
}
