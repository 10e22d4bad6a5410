/*
 * Receives ad lifecycle callbacks from the Google Mobile Ads listener and writes open, close,
 * leave-application and load-failure events to the Android log as warnings under the tag
 * "message".
 */
package com.WeltaRix.jewelsLinkLink;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdEventListener extends AdListener {

	private Context mContext;
	public AdEventListener(Context context) {
		mContext = context;
	}
	
	/**
	 * Successful loads are not logged.
	 */
	@Override
	public void onAdLoaded() {
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {

		// Codes outside the four handled cases keep this empty string, so the log line reads just
		// "onAdFailedToLoad=".
		String errMsg = "";
		switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errMsg = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errMsg = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errMsg = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errMsg = "No fill";
				break;
		}
		Log.w( "message", "onAdFailedToLoad=" + errMsg ) ;
	}
	
	@Override
	public void onAdOpened() {
		Log.w( "message", "onAdOpened()" ) ;
	}
	
	@Override
	public void onAdClosed() {
		Log.w( "message", "onAdClosed()" ) ;
	}
	
	@Override
	public void onAdLeftApplication() {
		Log.w( "message", "onAdLeftApplication()" ) ;
	}
}
