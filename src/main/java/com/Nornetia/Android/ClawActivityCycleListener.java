/*
 * Declares argument-less callbacks, one per Android activity lifecycle stage, for implementers
 * tracking an activity from creation to destruction.
 */
package com.Nornetia.Android;

public interface ClawActivityCycleListener
{
	public void onActivityCreate();
	public void onActivityStart();
	public void onActivityResume();
	public void onActivityPause();
	public void onActivityStop();
	public void onActivityRestart();
	public void onActivityDestroy();
}
