/*
 * Registers a listener with ClawActivityCommon. The listener logs the request and result codes of
 * each activity result and forwards the result to native code.
 */
package com.norlania.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;

public class GpgsActivity implements  ClawActivityListener
{
	/**
	 * Each call to initialize creates and registers a new instance, and this field keeps the
	 * latest one.
	 */
	private static GpgsActivity ga = null;
	
	public static void initialize()
	{
		ga = new GpgsActivity();
		ClawActivityCommon.AddListener(ga);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("GpgsActivity", "XXX requestCode: " + requestCode + " resultCode: " + resultCode);
		// The Activity argument is always null here, so native code gets only the codes and the
		// Intent.
		nativeOnActivityResult(null, requestCode, resultCode, data);
	}

	private static native
	void nativeOnActivityResult(Activity context, int requestCode, int resultCode, Intent data);

};
