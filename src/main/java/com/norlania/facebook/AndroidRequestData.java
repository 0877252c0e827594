/*
 * Plain data holder for one request: ids, user, message and key/value properties.
 */
package com.norlania.facebook;

public class AndroidRequestData
{
	public String id;
	public String userId;
	public String userName;
	public String message;
	AndroidRequestProperty[] properties;
}
