package com.Nornetia.Android;

import com.norlania.speedx2.Activity;

/** 
 * Base class for ClawActivity.
 **/
public class ClawActivityBase extends Activity
{
}
