/*
 * Collects a POST request's context, URL, parameters and success listener. getData passes them to
 * HttpVolleyRequest with BaseData as the response type, plus the class set by setBean, which is
 * null unless setBean ran first. No error listener is given.
 */
package com.bm.ghospital.http;

import android.content.Context;

import com.android.volley.Response;
import com.bm.ghospital.bean.BaseData;

import java.util.HashMap;

public class ServiceHttp {
	private Context mContext;
	private String Url;
	private HashMap<String, String> param;
	private Class<?> child;
	private Response.Listener<BaseData> successListener;

	public ServiceHttp(Context mContext, String Url,
			HashMap<String, String> param,
			Response.Listener<BaseData> successListener) {
		this.mContext = mContext;
		this.Url = Url;
		this.param = param;
		this.successListener = successListener;
	}

	public void getData() {
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				mContext);
		request.HttpVolleyRequestPost(Url, param, BaseData.class, child,
				successListener, null);
	}

	public void setBean(Class<?> child) {
		this.child = child;
	}

}
