/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): its logging switch.
 */
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = true;
}
