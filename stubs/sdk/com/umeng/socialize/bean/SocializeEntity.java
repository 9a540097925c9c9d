/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): the social entity an account
 * call acted on, named by its service's descriptor.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
