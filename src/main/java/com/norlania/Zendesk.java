/*
 * Collects tags and a pack checksum, hands them to ZendeskDialog and shows its dialog on the UI
 * thread, reusing the dialog while the same activity owns it.
 */
package com.norlania;

import android.app.Activity;
import android.app.AlertDialog;

import com.Nornetia.Android.ClawActivityCommon;
import com.zendesk.ZendeskDialog;

public class Zendesk {
	private static String tags = "";
	private static String packChecksum = "";
	private static AlertDialog dialog = null;

	public static void show() {
		final Activity mActivity = ClawActivityCommon.mActivity;
		ZendeskDialog.setTags(tags);
		ZendeskDialog.setPackChecksum(packChecksum);
		Runnable r = new Runnable() {

			@Override
			public void run() {
				if (dialog == null || dialog.getOwnerActivity() != mActivity) {
					dialog = ZendeskDialog.Builder(mActivity).create();
					dialog.setOwnerActivity(mActivity);
				}
				dialog.show();
			}
		};


		mActivity.runOnUiThread(r);
		// Tags apply to one show only, while packChecksum is kept for later calls.
		tags = "";
	}

	public static void addTag(String tag) {
		// Each tag is appended after a space, so adding "a" and then "b" to empty tags gives " a
		// b".
		tags = tags + " " + tag;
	}

	public static void addPackChecksum(String pc) {
		packChecksum = pc;
	}

    public static native String getHardwareKey();
    public static native void notifyZendeskClosed();
    
}
