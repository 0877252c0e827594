/*
 * Holds a compile-time debug switch for the Chartboost package, set to off.
 */
package com.norlania.chartboost;

public class Consts {
	public static final boolean		DEBUG	= false;
}
