/*
 * Stand-in for the WeChat SDK (a sign-in service): a request between the app and WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
