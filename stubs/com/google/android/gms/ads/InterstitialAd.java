package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's full-screen ad (no ad service is reached here): a request loads an
 * empty ad at once, and showing it logs and uses it up.
 */
public class InterstitialAd {
	private String strAdUnitId;
	private boolean bLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		strAdUnitId = id;
	}

	public void loadAd(AdRequest request) {
		bLoaded = true;
	}

	public boolean isLoaded() {
		return(bLoaded);
	}

	public void show() {
		if(bLoaded){
			Log.i("InterstitialAd", "show " + strAdUnitId);
			bLoaded = false;
		}
	}
}
