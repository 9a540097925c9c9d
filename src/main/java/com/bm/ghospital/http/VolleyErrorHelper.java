package com.bm.ghospital.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 该类用于将Volley对应的error信息转换成可读的中文信息
 */
public class VolleyErrorHelper {
	/**
	 * Returns appropriate message which is to be displayed to the user against
	 * the specified error object.
	 * 
	 * @param object
	 *            Error.
	 * @param context
	 *            Context object to get resources.
	 */
	public static String getMessage(Object object, Context context) {
		// Timeouts show the same server-down text as unexpected HTTP status codes.
		if (object instanceof TimeoutError) {
			return context.getResources().getString(
					R.string.general_server_down);
		} else if (isServerProblem(object)) {
			return handleServerError(object, context);
		} else if (isNetworkProblem(object)) {
			return context.getResources().getString(R.string.general_no_internet);
		}
		return context.getResources().getString(R.string.general_error);
	}

	/**
	 * Determines whether the error is related to network
	 * 
	 * @param object 网络问题
	 */
	private static boolean isNetworkProblem(Object object) {
		return (object instanceof NetworkError)
				|| (object instanceof NoConnectionError);
	}

	/**
	 * Determines whether the error is related to server错误响应
	 * 
	 * @param object
	 */
	private static boolean isServerProblem(Object object) {
		return (object instanceof ServerError)
				|| (object instanceof AuthFailureError);
	}

	/**
	 * Handles the server error, tries to determine whether to show a stock
	 * message or to show a message retrieved from the server.
	 * 
	 * @param err
	 * @param context
	 */
	private static String handleServerError(Object err, Context context) {
		VolleyError error = (VolleyError) err;
		NetworkResponse response = error.networkResponse;
		String result = "";
		if (response != null) {
			// Only 404, 422 and 401 may carry a server-supplied message. Any other status shows
			// the server-down text.
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				try {
					// Server might return error like this { "error":
					// "Some error occured" }
					// Use "Gson" to parse the result
					Map<String, String> errorBody = null;
					Gson gson = new Gson();
					try {
						// The body is decoded with the platform default charset. A body that is
						// not a JSON object of string values fails to parse and leaves errorBody
						// null.
						errorBody = gson
								.fromJson(new String(response.data),
										new TypeToken<Map<String, String>>() {
										}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Without an "error" key, or with an unparsable body, the generic message is
					// used.
					if (errorBody != null && errorBody.containsKey("error")) {
						result = errorBody.get("error");
					} else {
						result = context.getResources().getString(
								R.string.general_error);
					}
				} catch (Exception e) {
					result = context.getResources().getString(
							R.string.general_error);
				}
				break;
			default:
				result = context.getResources().getString(
						R.string.general_server_down);
				break;
			}
		} else {
			// Errors with no HTTP response get the generic message.
			result = context.getResources().getString(R.string.general_error);
		}
		return result;
	}

}
