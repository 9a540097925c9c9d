/*
 * Shows the about page: a company description, a news list and three contact links. The view is
 * inflated once in onCreateView, where the title, list and adapter are set up and the loading
 * dialog is shown; later calls reuse it. Every onResume fires two independent requests, one
 * filling the description and one replacing the news list. Neither request has an error callback,
 * and only the description's success closes the dialog.
 */
package com.bm.ghospital.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.HNewsAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.NewHomeBean;
import com.bm.ghospital.bean.NewsitemBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.ToastUtil;
import com.bm.ghospital.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**关于阅医
 * 
 *
 */
public class GentleHFragment extends Fragment implements View.OnClickListener {
	/**
	 * Cached root view. It is non-null after the first inflate, so initTitle and initView run once
	 * per fragment instance.
	 */
	private View ghfragment;
	private MyListView lv_hepin_news;
	private HNewsAdapter mAdapter;
	private TextView tv_companydescription;
	/**
	 * The adapter reads this list in place; each news response clears and refills it.
	 */
	private List<NewsitemBean> list = new ArrayList<NewsitemBean>();
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if (ghfragment != null) {
			ViewGroup parent = (ViewGroup) ghfragment.getParent();
			if (parent != null) {
				parent.removeView(ghfragment);
			}
			return ghfragment;
		}
		// Inflated with a null parent, so any layout_* attributes on the layout's root element are
		// not applied.
		ghfragment= inflater.inflate(R.layout.ghfragment, null);
		initTitle();
		initView();
		DialogUtils.showProgressDialog("正在加载", getActivity());
		return ghfragment;
	}
	@Override
	public void onResume() {
		super.onResume();
        Log.e("RUN","RUN00000");
		// Both requests run on every resume, so coming back to the screen reloads the description
		// and the news.
		getData();
		getListData();
	}

private void getData() {
	// 创建请求参数
	HashMap<String, String> param = new HashMap<String, String>();
	HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
	getActivity());
	// No error listener is passed, so a failed request has no handler in this class.
	request.HttpVolleyRequestPost(Urls.HOMENEWS, param,
			BaseData.class, NewHomeBean.class, Successlisten(), null);
}

private Response.Listener<BaseData> Successlisten() {

	return new Response.Listener<BaseData>() {

		@Override
		public void onResponse(BaseData response) {
			DialogUtils.cancleProgressDialog();
			// When others is absent from the reply, the text keeps its previous value.
			if (response.data.others != null) {
				// The leading spaces indent the first line of the paragraph.
				tv_companydescription.setText("          "+response.data.others.companydescription);
			}
		}
	};
}

	private void getListData() {
		// 创建请求参数
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				getActivity());
		request.HttpVolleyRequestPost(Urls.ALLNEWS, param,
				BaseData.class, NewsitemBean.class, ListSuccesslisten(), null);
	}

	private Response.Listener<BaseData> ListSuccesslisten() {

		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Clearing first makes the list match the latest reply; a null result leaves it
				// empty.
				list.clear();
				if (response.data.result != null) {
					list.addAll(response.data.result);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	private void initTitle() {
		((TextView) ghfragment.findViewById(R.id.search)).setText("关于阅医");
		((ImageView) ghfragment.findViewById(R.id.iv_back)).setVisibility(View.GONE);
		TextView tv_webservice = (TextView) ghfragment.findViewById(R.id.tv_webservice);
		TextView tv_weibo = (TextView) ghfragment.findViewById(R.id.tv_weibo);
		TextView tv_weixin = (TextView) ghfragment.findViewById(R.id.tv_weixin);
		tv_webservice.setOnClickListener(this);
		tv_weibo.setOnClickListener(this);
		tv_weixin.setOnClickListener(this);
	}

	private void initView() {
		lv_hepin_news = (MyListView) ghfragment.findViewById(R.id.lv_hepin_news);
		mAdapter = new HNewsAdapter(getActivity(), list);
		lv_hepin_news.setAdapter(mAdapter);
		tv_companydescription = (TextView) ghfragment.findViewById(R.id.tv_companydescription);
	}

		/**
		 * The first two buttons open their links through ACTION_VIEW and let the system pick the
		 * app; the third copies a fixed text instead of opening anything.
		 */
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			switch (v.getId()) {
				case R.id.tv_webservice:
					it.setAction(Intent.ACTION_VIEW);
					it.setData(Uri.parse("http://www.hospital.example"));
					startActivity(it);
					break;
				case R.id.tv_weibo:
					it.setAction(Intent.ACTION_VIEW);
					it.setData(Uri.parse("http://weibo.com/u/1000000000"));
					startActivity(it);
					break;
				case R.id.tv_weixin:
					// Uses the older android.text.ClipboardManager, whose setText puts plain text
					// on the clipboard; the toast then tells the user the text was copied.
					ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
					cmb.setText("DEMOWX01");
					ToastUtil.showToast(getActivity(),"微信公众号 DEMOWX01 已复制到粘贴板",Toast.LENGTH_SHORT);
					break;
			}
		}
	}
