/*
 * Shows the user's point balance and a list of exchangeable items. initView fills the balance
 * label from GHApplication.user.score. Each onResume rebuilds the adapter with the shared list and
 * the label, then reloads the first page of 20 items for the logged-in user. setScore is public
 * and writes a new balance to both a given label and GHApplication.user.score.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.IntegralExchangeAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.ExchangeIntegral;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:积分购买
 */
public class IntegralExchangeActivity extends Activity implements OnClickListener {
	private TextView tv_jifenshu;
	private ListView lv_myintegral_exchange;
	private List<ExchangeIntegral> lists = new ArrayList<ExchangeIntegral>();
	private IntegralExchangeAdapter integrAdapte;

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or Android throws. Here it is called
		// even before super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_exchange);
		initTitle();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is built on every resume, receiving this activity, the shared list and the
		// balance label, so returning to the screen re-binds the list and fetches again.
		integrAdapte = new IntegralExchangeAdapter(this, this, lists, tv_jifenshu);
		this.lv_myintegral_exchange.setAdapter(integrAdapte);
		// Without a logged-in user no request is sent and the list keeps what it had.
		if (GHApplication.user != null) {
			getData(GHApplication.user.userId);
		}
	}

	private void getData(String userId) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		param.put("pageNum", "1");
		param.put("pageSize", "20");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// Only a success listener is given; the error listener argument is null.
		request.HttpVolleyRequestPost(Urls.QUERYINTEGRAL, param, BaseData.class, ExchangeIntegral.class, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(BaseData response) {
				// A null result leaves the previous entries in place. Otherwise the list is
				// replaced in place, and the adapter created in onResume is notified.
				if (response.data.result != null) {
					lists.clear();
					lists.addAll((List<ExchangeIntegral>) response.data.result);
					integrAdapte.notifyDataSetChanged();
				}
			}
		};
	}

	private void initView() {

		tv_jifenshu = (TextView) findViewById(R.id.tv_jifenshu);
		lv_myintegral_exchange = (ListView) findViewById(R.id.lv_myintegral_exchange);
		// The label keeps its layout text unless a user exists with a non-empty score.
		if (GHApplication.user != null && !TextUtils.isEmpty(GHApplication.user.score))
			tv_jifenshu.setText(GHApplication.user.score);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.search)).setText("积分商城");
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}


	/**
	 * Deducts jScroe from currentintegral when the balance covers it. With current "100" and cost
	 * "30" it returns 70 and the label shows "70"; with "30" and "30" it returns 0. A smaller
	 * balance is kept. Non-numeric input throws NumberFormatException.
	 */
	public int setScore(String jScroe, String currentintegral,TextView v){
		int rescroe;
		if(Integer.parseInt(currentintegral)>=Integer.parseInt(jScroe)){
			 rescroe = Integer.parseInt(currentintegral)-Integer.parseInt(jScroe);
		v.setText(rescroe+"");
		}else{			
			rescroe = Integer.parseInt(currentintegral);
		}
		// The stored score is written in both branches. When the balance is too small it is
		// rewritten with its current value, and the label is left unchanged.
		GHApplication.user.score=rescroe+"";
		return rescroe;
	}
}
