/*
 * Checks through the package manager whether another app is installed and, if it has a launcher
 * entry, starts it from the activity held in ClawActivityCommon.mActivity on the UI thread.
 */
package com.norlania;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.Nornetia.Android.ClawActivityCommon;

public class AppLauncher {
	private static final String TAG = "AppLauncher";
	private static final boolean DEBUG = false;
	
	public static boolean isAppInstalled(String pkgName) {
		Activity activity = ClawActivityCommon.mActivity;
		PackageManager pm = activity.getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// reaching the next line means it is present.
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	public static boolean launchApp(String pkgName) {
		final Activity mActivity = ClawActivityCommon.mActivity;
		final PackageManager pm = mActivity.getPackageManager();
		boolean installed = AppLauncher.isAppInstalled(pkgName);
		final Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
		boolean launched = false;
		if (installed && launchIntent != null) {
			Runnable r = new Runnable() {

				@Override
				public void run() {
					ClawActivityCommon.mActivity.startActivity(launchIntent);
				}
			};
			// Returns true as soon as the start is queued on the UI thread, before startActivity
			// has actually run.
			ClawActivityCommon.mActivity.runOnUiThread(r);
			launched = true;
		}
		else {
			launched = false;
		}
		return launched;
	}
}
