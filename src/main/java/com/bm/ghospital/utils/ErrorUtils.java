/*
 * Closes the shared progress dialog through DialogUtils, then shows msg as a short toast.
 */
package com.bm.ghospital.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 请求失败时调用：关掉进度框并提示错误信息。
 */
public class ErrorUtils {

	public static void showErrorMsg(Context context, String msg) {
		DialogUtils.cancleProgressDialog();
		ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
	}
}
