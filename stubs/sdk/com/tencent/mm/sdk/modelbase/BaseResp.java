/*
 * Stand-in for the WeChat SDK (a sign-in service): WeChat's answer to a request, with its outcome.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -1;
		public static final int ERR_AUTH_DENIED = -2;
	}

	public int errCode;

	public abstract int getType();

	@Override
	public String toString() {
		return getClass().getSimpleName() + " type=" + getType() + " errCode=" + errCode;
	}
}
