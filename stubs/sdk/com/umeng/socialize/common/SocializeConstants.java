/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): its switches.
 */
package com.umeng.socialize.common;

public class SocializeConstants {

	/** Whether error codes are shown to the user. */
	public static boolean SHOW_ERROR_CODE = true;
}
