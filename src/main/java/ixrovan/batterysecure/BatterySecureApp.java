package ixrovan.batterysecure;

import android.app.Application;
import android.util.Log;

public class BatterySecureApp extends Application {

	/**
	 * Checks to see if this version of the app should be considered the 'Lite'
	 * version. This is based on the package of the app.
	 * 
	 * @return true if the package name contains "lite"
	 */
	public boolean isLiteVersion() {
		Log.d("BatterySecure", getPackageName());
		return getPackageName().toLowerCase().contains("lite");
	}

}
