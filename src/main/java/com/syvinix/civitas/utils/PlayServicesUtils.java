package com.syvinix.civitas.utils;

import android.app.Dialog;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {

	/**
	 * Checks that Google Play Services is available on the device. If it is
	 * not, shows the error dialog when the error can be resolved by the user.
	 */
	public static boolean checkPlayServices(AppCompatActivity activity) {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				
				// 9000 is the request code passed with the error dialog.
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						9000);
				errorDialog.show();
				
			} else {
				
				Log.i("Google Play Services",
						"This device is not supported.");
			}
			
			// Returns false for every non-success code, including when the dialog was shown.
			return false;
		}
		
		return true;
	}
}
