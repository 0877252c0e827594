/*
 * Plain data holder for one key/value pair attached to a request.
 */
package com.norlania.facebook;

public class AndroidRequestProperty
{
	public String key;
	public String value;
}
