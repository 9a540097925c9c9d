/*
 * Shows the detail page for one nearby place, filled from one of two sources picked by the "flag"
 * extra. With flag 0 it asks the Baidu place detail service by uid and fills name, tag, phone and
 * address from the JSON reply. With flag 1 every value, including picture, price and distance,
 * comes straight from the intent extras. The lat/lng fields are set by either path and read when
 * the address row is tapped, which opens AroundMapActivity. Loading runs in onResume, so each
 * return to the foreground reads the extras again and, for flag 0, sends a new request.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bm.ghospital.R;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.RequestManager;
import com.bm.ghospital.http.VolleyErrorHelper;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.ErrorUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

//周边信息详情
public class AroundDetailActivity extends Activity implements View.OnClickListener {
	private ImageView iv_title_back,iv_title_collect, iv_detail_pic;
	private TextView iv_title_name;
	private TextView tv_detail_phone; // 号码
	private TextView tv_detail_intro; // 简介
	private TextView tv_detail_juli,tv_detail_name, tv_detail_address,tv_detail_dizhi,tv_detail_price;
	private LinearLayout ll_detail_dizhi, ll_detail_intro;
	/**
	 * Coordinates are kept as strings and passed on unchanged to the map screen; they stay null
	 * until flag 1 extras or a parsed reply sets them.
	 */
	private String lng;
	private String lat;

	/**
	 * Comes from the "name" extra; it is used as the header text and also sent to the map screen
	 * as its "address" extra.
	 */
	private String titleName = "";
	SharedPreferencesUtils share = new SharedPreferencesUtils();
	private Context mContext;
	/**
	 * Not used here except to be forwarded to AroundMapActivity.
	 */
	private int typeId=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_around_detail);
		mContext=this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		final Intent mIntent = getIntent();
		// A missing flag defaults to 0, which takes the uid request path.
		int flag = mIntent.getExtras().getInt("flag", 0);
		typeId=mIntent.getExtras().getInt("typeId");
		titleName = mIntent.getExtras().getString("name");
		// Views must be looked up before the switch, because setDetail and the request callback
		// write into them.
		initView();

		switch (flag) {
		case 0: //周边列表   通过UID获取详情
			// Closed once the reply or an error arrives.
			DialogUtils.showProgressDialog("正在加载", AroundDetailActivity.this);
			String uid = mIntent.getExtras().getString("uid");
			getDetail(uid); 
			break;
		case 1:
			String address = mIntent.getExtras().getString("address");
			String url = mIntent.getExtras().getString("url");
			String telephone = mIntent.getExtras().getString("telephone");
			String price=mIntent.getExtras().getString("price"); //价格
			String distance=mIntent.getExtras().getString("distance"); //距离
			String groupon_title =mIntent.getExtras().getString("groupon_title");
			lng=mIntent.getExtras().getString("lng");
			lat=mIntent.getExtras().getString("lat");
			System.out.println(address+"--"+telephone+"--"+lat+","+lng);
			setDetail(titleName, address, url, telephone,distance, groupon_title,price);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Only binds views and listeners; the collect icon is made INVISIBLE, so it keeps its space in
	 * the title bar.
	 */
	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_name.setText(titleName);
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_collect.setVisibility(View.INVISIBLE);
		iv_title_back.setOnClickListener(this);

		tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
		tv_detail_juli = (TextView) findViewById(R.id.tv_detail_juli);
		iv_detail_pic = (ImageView) findViewById(R.id.iv_detail_pic);
		tv_detail_price= (TextView) findViewById(R.id.tv_detail_price);
		tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
		ll_detail_dizhi = (LinearLayout) findViewById(R.id.ll_detail_dizhi);
		tv_detail_phone = (TextView) findViewById(R.id.tv_detail_phone);
		tv_detail_dizhi = (TextView) findViewById(R.id.tv_detail_dizhi);
		tv_detail_intro = (TextView) findViewById(R.id.tv_detail_intro);
		ll_detail_intro = (LinearLayout) findViewById(R.id.ll_detail_intro);
		ll_detail_dizhi.setOnClickListener(this);
		tv_detail_phone.setOnClickListener(this);
	}
  
	public void onClick(View v) {
		// This intent is only used by the map case; the phone case builds its own.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;

		case R.id.ll_detail_dizhi:

			mIntent.setClass(mContext, AroundMapActivity.class);
			mIntent.putExtra("lat", lat);
			mIntent.putExtra("lng", lng);
			mIntent.putExtra("address", titleName);
			mIntent.putExtra("typeId", typeId);

			startActivity(mIntent);
			// Finishing after the map starts drops this detail page from the back stack.
			finish();

			break;

		case R.id.tv_detail_phone:
			// ACTION_DIAL opens the dialer with the number filled in but places no call; the
			// number is whatever the phone view shows, e.g. "010-1234" becomes "tel:010-1234".
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + tv_detail_phone.getText().toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Used by the uid path: the tag goes into the address view and the real address into the dizhi
	 * view. The picture, intro, distance and price views keep their layout visibility.
	 */
	private void setTextData(String name, String tag, String telephone,
			String detail_hours, String address) {
		tv_detail_address.setVisibility(View.VISIBLE);
		tv_detail_name.setText(name);
		tv_detail_address.setText(tag);
		showPhone(telephone);
		tv_detail_dizhi.setText(address);
	}

	/** The phone row shows only for a place that has a phone. */
	private void showPhone(String telephone) {
		if (!TextUtils.isEmpty(telephone)) {
			tv_detail_phone.setVisibility(View.VISIBLE);
			tv_detail_phone.setText(telephone);
		}
	}

	/**
	 * Used by the extras path. For example, distance "350" shows as "350米", and price "99" shows
	 * as "团购价格：99元". An empty price hides the price row.
	 */
	private void setDetail(String name, String address, String url,
			String telephone,String distance, String groupon_title,String price) {
		iv_detail_pic.setVisibility(View.VISIBLE);
		ll_detail_intro.setVisibility(View.VISIBLE);
		tv_detail_juli.setVisibility(View.VISIBLE);
		tv_detail_price.setVisibility(View.VISIBLE);
		tv_detail_name.setText(name);
		tv_detail_dizhi.setText(address);
		showPhone(telephone);

		// The picture is loaded only when a URL was given; otherwise the view is shown without a
		// new image.
		if (!TextUtils.isEmpty(url))
			ImageLoader.getInstance().displayImage(url, iv_detail_pic,
					CommentUtils.getSpecialOptions(), null);
		tv_detail_intro.setText(groupon_title);// 简介
		tv_detail_juli.setText(distance+"米");//距离
		
		if(TextUtils.isEmpty(price))
			tv_detail_price.setVisibility(View.GONE);
		tv_detail_price.setText("团购价格："+price+"元");
		
	
		Log.w("setDetail===", telephone+groupon_title+groupon_title+price);
	}

	/**
	 *	通过UID获取POI详细信息
	 */
	private void getDetail(String uid) {
		// The app's one request queue.
		RequestQueue mQueue = RequestManager.getRequestQueue();
		// The query asks for JSON output, and scope=2 requests the extended detail_info block that
		// the reply handler reads the tag from.
		String url = Urls.BAIDU_HOST + "place/v2/detail?uid=" + uid
				+ "&ak=YOUR_BAIDU_AK&output=json&scope=2";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				url, (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject results) {
						// The dialog is closed before parsing, so it also closes when parsing
						// fails.
						DialogUtils.cancleProgressDialog();
						System.out.println(results.toString());
						// getString and getJSONObject throw on a missing key; the catch only logs,
						// so the views and lat/lng then keep whatever they held before.
						try {
							JSONObject jsonObject = results
									.getJSONObject("result");
							String name = jsonObject.getString("name");
							String addr = jsonObject.getString("address");
							// A place may have no phone: then the phone view stays hidden.
							String telephone = jsonObject.optString("telephone");
							JSONObject location = jsonObject
									.getJSONObject("location");
							String lngs = location.getString("lng");
							String lats = location.getString("lat");

							JSONObject mJsonObject = jsonObject
									.getJSONObject("detail_info");

							String detail_hours = "";
							String tag = mJsonObject.getString("tag");
							// Coordinates are stored here so that a later tap on the address row
							// passes them to the map screen.
							lng = lngs;
							lat = lats;
							setTextData(name, tag, telephone, detail_hours,
									addr); // 设置主页内容

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String err = error.getMessage();
						Log.e("Tag", "err : " + err);
						// 关掉进度框并提示
						ErrorUtils.showErrorMsg(AroundDetailActivity.this,
								VolleyErrorHelper.getMessage(error, AroundDetailActivity.this));
					}
				});
		// The request runs asynchronously; Volley delivers both listeners on the main thread, so
		// they can touch views directly.
		mQueue.add(jsonObjectRequest);
	}
}
