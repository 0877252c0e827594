/*
 * Holds two public long values, function and ptr, with no behavior of its own.
 */
package com.norlania.facebook;

public class AndroidRequestCallback
{
	public long function;
	public long ptr;	
}
