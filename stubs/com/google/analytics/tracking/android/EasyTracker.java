package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's tracker (no analytics service is reached here): it logs each
 * activity start and stop that it is told of.
 */
public class EasyTracker {
	private static EasyTracker instance = null;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if(null == instance){
			instance = new EasyTracker();
		}
		return(instance);
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "activityStop " + activity.getClass().getSimpleName());
	}
}
