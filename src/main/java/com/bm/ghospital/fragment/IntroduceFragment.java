/*
 * Shows either a department's description or a hospital's introduction with phone numbers and
 * address, depending on whether a departmentId is saved in shared preferences. onActivityCreated
 * binds the views and shows a progress dialog. Each onResume posts the saved id to the matching
 * URL. The success listener dismisses the dialog and fills the views, choosing its branch by
 * reading departmentId again.
 */
package com.bm.ghospital.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.HospitalHomeActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.DialogUtils;

import java.util.HashMap;

public class IntroduceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set by a cast in onActivityCreated, so a host that is not a HospitalHomeActivity throws
	 * ClassCastException.
	 */
	public HospitalHomeActivity act;
	private TextView tv_hop_introduce;
	SharedPreferencesUtils share = new SharedPreferencesUtils();
	private TextView tv_hop_phone;
	private LinearLayout ll_hop_tel;// 医院基本信息
	private TextView tv_hop_address_content;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		act = (HospitalHomeActivity) getActivity();
		// getView() is available here because onCreateView has already run. The dialog is
		// dismissed in the success listener.
		initView();
		DialogUtils.showProgressDialog("正在加载", getActivity());

	}

	

	@Override
	public void onResume() {
		super.onResume();
		share.saveInfo("hopFlag", "0");
		// 科室介绍
		String hospitalId = share.getInfo("hospitalId");
		String departmentId = share.getInfo("departmentId");
		Log.e("hospitalId", hospitalId);
		System.out.println("departmentId=======" + departmentId);
		// An empty or missing departmentId selects the hospital request keyed by "hospitalId";
		// otherwise the department request is sent.
		if (TextUtils.isEmpty(departmentId)) {
			getData("hospitalId", hospitalId, Urls.HOSPITALMESSAGE);
		} else {
			getData("departmentId", departmentId, Urls.COURSEINTRODUCE);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 科室、或者医院介绍
	 * 
	 * @param URL
	 */
	private void getData(final String typeName, String typeValue, String URL) {
		// A one-entry map whose key is typeName, for example {"departmentId": "12"} posted to
		// COURSEINTRODUCE.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(typeName, typeValue);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				getActivity());
		// The response is parsed into BaseData and handed to the listener from successListenen.
		request.HttpVolleyRequestPost(URL, param, BaseData.class, null,
				successListenen(), null);// 请求数据
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// With null data the dialog is still dismissed but no view changes.
				if (response.data != null) {
					System.out.println(response.data.hospital);
					// Reads the preference again at response time instead of using the key the
					// request was sent with.
					if (!TextUtils.isEmpty(share.getInfo("departmentId"))) {
						ll_hop_tel.setVisibility(View.GONE);
						tv_hop_introduce.setText(response.data.department.description);
					} else {
						tv_hop_introduce.setText(response.data.description);
						ll_hop_tel.setVisibility(View.VISIBLE);
						String deanmobile = response.data.deanmobile;
						if (deanmobile != null) {
							// For example, "022-1,022-2" becomes "022-1,\n022-2".
							deanmobile = deanmobile.replace(",", ",\n");// 多个电话一行一个
						}
						tv_hop_phone.setText(deanmobile);
						// The address comes from the "tv_hospital_address" preference, not from
						// the response.
						tv_hop_address_content.setText(share.getInfo("tv_hospital_address"));

					}
				}

			}

		};
	}

	private void initView() {
		Log.e("run", "onActivityCreated");
		tv_hop_introduce = (TextView) getView().findViewById(
				R.id.tv_hop_introduce);
		tv_hop_phone = (TextView) getView().findViewById(R.id.tv_hop_phone);
		ll_hop_tel = (LinearLayout)getView().findViewById(R.id.ll_hop_tel);
		
		tv_hop_address_content = (TextView) getView().findViewById(R.id.tv_hop_address_content);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated without a parent; initView later finds the views through getView().
		return inflater.inflate(R.layout.act_hop_introduce, null);
	}

	@Override
	public void onClick(View view) {

	}
}
