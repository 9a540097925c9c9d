/*
 * Keeps at most one progress dialog in a static field, closing the previous one before showing the
 * next; ErrorUtils closes it when a request fails.
 */
package com.bm.ghospital.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度框：新开一个时先关掉旧的。
 */
public class DialogUtils {
	public static ProgressDialog mProgressDialog;

	public static void showProgressDialog(String message, Context context) {
		cancleProgressDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	public static void cancleProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Clearing the field makes a second cancel call do nothing.
			mProgressDialog = null;
		}
	}
}
