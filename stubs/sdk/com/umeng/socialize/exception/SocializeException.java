/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): a failed call.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String message) {
		super(message);
	}
}
