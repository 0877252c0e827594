/*
 * Declares one callback receiving an activity result's request code, result code and returned
 * Intent.
 */
package com.Nornetia.Android;

import android.content.Intent;

public interface ClawActivityListener
{
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
