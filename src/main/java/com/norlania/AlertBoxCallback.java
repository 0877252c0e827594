/*
 * Holds two public long values, ptr and function, with no behaviour.
 */
package com.norlania;

public class AlertBoxCallback {
	public long ptr;
	public long function;
};
