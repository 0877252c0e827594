/*
 * Holds a tag string and a debug flag, set to off, for the email package.
 */
package com.norlania.email;

public class Consts {
	public static final String		TAG   = "EmailService";
	public static final boolean		DEBUG	= false;
}
