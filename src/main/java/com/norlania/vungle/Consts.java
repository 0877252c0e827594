/*
 * Holds a fixed debug flag, set to false, and a tag string.
 */
package com.norlania.vungle;

public class Consts {
	public static final boolean DEBUG = false;
	public static final String TAG = "Vungle";
}
