/*
 * Wraps one Volley POST whose JSON answer Gson turns into the given type. HttpVolleyRequestPost
 * builds the target type, wraps the caller's error listener so a message is always shown first,
 * and queues a non-cached GsonRequest. The request decodes and parses on a Volley network thread
 * and delivers on the main thread. There, a BaseData whose status is not "0" is reported and
 * dropped.
 */
package com.bm.ghospital.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.utils.ErrorUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单POST请求：返回的json解析成cls（BaseData时data.result的元素为child类型）。
 * status为"0"时回调listener，否则提示msg；请求失败时提示错误并关闭进度框。
 */
public class HttpVolleyRequest<T> {
	private Context mContext;

	public HttpVolleyRequest(Context mContext) {
		this.mContext = mContext;
	}

	public void HttpVolleyRequestPost(String url, final HashMap<String, String> params,
			Class<T> cls, Class<?> child, final Response.Listener<T> listener,
			final Response.ErrorListener errorListener) {
		// child为null时按cls本身解析，result里是未分类型的对象
		Type type = child == null ? cls : TypeToken.getParameterized(cls, child).getType();
		// For example, cls BaseData with child UserInfo gives Gson the type BaseData<UserInfo>.
		GsonRequest request = new GsonRequest(url, params, type, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorUtils.showErrorMsg(mContext,
								VolleyErrorHelper.getMessage(error, mContext));
						if (errorListener != null) {
							errorListener.onErrorResponse(error);
						}
					}
				});
		// 同一地址的POST参数不同，结果不能缓存
		request.setShouldCache(false);
		RequestManager.getRequestQueue().add(request);
	}

	private class GsonRequest extends Request<T> {
		private final Map<String, String> params;
		private final Type type;
		private final Response.Listener<T> listener;
		private String json;

		GsonRequest(String url, Map<String, String> params, Type type,
				Response.Listener<T> listener, Response.ErrorListener errorListener) {
			super(Method.POST, url, errorListener);
			this.params = params;
			this.type = type;
			this.listener = listener;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// Volley encodes this map as the form body of the POST.
			return params;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header, falling back to UTF-8 when none
				// is given.
				json = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				T result = new Gson().fromJson(json, type);
				// Gson returns null for an empty body, which is turned into a ParseError so the
				// error path runs instead of delivering null.
				if (result == null) {
					return Response.error(new ParseError(response));
				}
				return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (RuntimeException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			GHApplication.json = json;
			// A null status also counts as failure, so the success listener sees only BaseData
			// with status "0"; other types are passed through unchecked.
			if (response instanceof BaseData && !"0".equals(((BaseData<?>) response).status)) {
				ErrorUtils.showErrorMsg(mContext, ((BaseData<?>) response).msg);
				return;
			}
			listener.onResponse(response);
		}
	}
}
