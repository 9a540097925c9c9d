/*
 * Lets a logged-in user see their attention points and submit which ones are marked as followed.
 * onCreate sets up the title and list, then loads the entries only when GHApplication.user has a
 * non-empty userId; the success listener appends them to the list shared with the adapter. Tapping
 * the submit text joins the ids of the entries whose isConcern is "Y" with commas and posts them,
 * and the screen closes once the server replies successfully.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.MyAttentionAdadpter;
import com.bm.ghospital.bean.AttentionBean;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAttentionActivity extends Activity implements View.OnClickListener {
	private ListView lv_my_guanzhu;
	private MyAttentionAdadpter mAdapter;
	private List<AttentionBean> list = new ArrayList<AttentionBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention);

		initTitle();
		initView();
		// Without a logged-in user no request is made, no dialog is shown and the list stays
		// empty.
		if (GHApplication.user != null && !TextUtils.isEmpty(GHApplication.user.userId)) {
			DialogUtils.showProgressDialog("正在加载", this);
			getData();
		}
	}

	private void getData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", GHApplication.user.userId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// AttentionBean.class tells the request helper how to parse the elements of data.result;
		// no error listener is passed.
		request.HttpVolleyRequestPost(Urls.QUERYMYATTENTION, param,
				BaseData.class, AttentionBean.class, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// Rows are appended without clearing, because the data is loaded only once per
				// onCreate.
				if (response.data.result != null) {
					list.addAll(response.data.result);
					mAdapter.notifyDataSetChanged();
				}
			}

		};
	}

	private void initView() {
		lv_my_guanzhu = (ListView) findViewById(R.id.lv_my_guanzhu);
		mAdapter = new MyAttentionAdadpter(this, list);
		lv_my_guanzhu.setAdapter(mAdapter);

		TextView tv_jifenduihuan = (TextView) findViewById(R.id.tv_jifenduihuan);
		tv_jifenduihuan.setOnClickListener(this);
	}

	private void initTitle() {
		TextView search = (TextView) findViewById(R.id.search);
		search.setText("关注点设置");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_jifenduihuan:
			// Each selected id is added with a leading comma, so ids 3 and 7 give ",3,7".
			StringBuffer idBuffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				// Each entry's isConcern must be non-null, because equals is called on it.
				if (list.get(i).isConcern.equals("Y")) {
					idBuffer.append("," + list.get(i).id);
					Logger.e("stirng", idBuffer.toString());
				}
			}
			String concernIds = idBuffer.toString();
			if (!TextUtils.isEmpty(concernIds)) {
				// Drops the leading comma, turning ",3,7" into "3,7".
				concernIds = concernIds.substring(1, concernIds.length());
				Logger.e("stringb", concernIds);
				if (GHApplication.user != null && !TextUtils.isEmpty(GHApplication.user.userId)) {
					changetData(concernIds);
				}
			} else if (GHApplication.user != null && !TextUtils.isEmpty(GHApplication.user.userId)) {
				changetData(concernIds);
			}
			break;

		default:
			break;
		}
	}

	private void changetData(String id) {
		DialogUtils.showProgressDialog("正在提交修改", this);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", GHApplication.user.userId);
		param.put("concernId", id);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// The item class is null because the reply is only used as a success signal.
		request.HttpVolleyRequestPost(Urls.CHANGEMYATTENTION, param,
				BaseData.class, null, changetSuccessListenen(), null);
	}

	private Response.Listener<BaseData> changetSuccessListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				Toast.makeText(MyAttentionActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				// The screen closes only from this success callback.
				finish();
			}
		};
	}
}
