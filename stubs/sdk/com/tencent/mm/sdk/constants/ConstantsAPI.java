/*
 * Stand-in for the WeChat SDK (a sign-in service): the types of requests and answers.
 */
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {
	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_GETMESSAGE_FROM_WX = 2;
	public static final int COMMAND_SHOWMESSAGE_FROM_WX = 3;
}
