/*
 * Shows a paged list of nearby places in one category (parking, banks, lodging, food or
 * pharmacies) around the user's saved coordinates, fetched from Baidu place search. onCreate reads
 * the stored latitude and longitude and the integer Tag from the launching intent. onResume and
 * both pull gestures call downIt, which picks the query and endpoint from Tag and sends the
 * request through getJson or getDetail. Both response handlers parse the "results" array into
 * string maps, then either replace the shared list (page 0) or append to it, and use the batch
 * size to decide whether more pages exist. currPageNum is the shared page cursor: header refresh
 * resets it, footer refresh advances it, and loadFailed steps it back.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.MapDetailAdpter;
import com.bm.ghospital.bean.Result;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.RequestManager;
import com.bm.ghospital.http.VolleyErrorHelper;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.ErrorUtils;
import com.bm.ghospital.view.PullToRefreshView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDetailActivity extends Activity implements View.OnClickListener {
	private PullToRefreshView refreshView;

	private String cityName;
	private ListView lv_map_zhoubian;
	private TextView iv_title_name;
	private MapDetailAdpter metailAdapter;
	private ImageView iv_title_back;
	private List<Result> result = new ArrayList<Result>();
	/**
	 * Backing list handed to the adapter in initView; the adapter holds this same instance, so it
	 * is only changed in place with clear and addAll, never reassigned.
	 */
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SharedPreferencesUtils share = new SharedPreferencesUtils();
	private String location = "";
	/**
	 * Category selector read from the intent: 0 to 4 pick a query, and any other value makes
	 * downIt do nothing.
	 */
	private int Tag = 0;
	/**
	 * Zero-based page index sent as page_num; it also decides whether a response replaces or
	 * extends the list.
	 */
	private int currPageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_detail);

		lv_map_zhoubian = (ListView) findViewById(R.id.lv_map_zhoubian);

		Intent mIntent = getIntent();

		String lng = share.getInfo("longitude");
		String lat = share.getInfo("latitude");// 获取经纬度

		// getExtras() must return a bundle, so the launching intent has to carry extras; a missing
		// "Tag" key falls back to 0, the parking search.
		Tag = mIntent.getExtras().getInt("Tag", 0);
		// Built as "lat,lng", so latitude 31.2 and longitude 121.4 give "31.2,121.4" for the
		// location parameter.
		location = lat + "," + lng;

		cityName = GHApplication.CCity;// 当前城市名称
		System.out.println(location + "===" + cityName);
		initView();
		// Shown here and cancelled by the success handlers once the first page arrives.
		DialogUtils.showProgressDialog("正在加载", this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到本页时从第一页重新加载，不把当前页再接到列表后面
		currPageNum = 0;
		downIt(Tag);

	}

	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_back.setOnClickListener(this);
		metailAdapter = new MapDetailAdpter(this, list);
		lv_map_zhoubian.setAdapter(metailAdapter);

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);

		refreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Pull-down restarts at page 0, which makes the response handler clear the
						// list before adding the new rows.
						currPageNum = 0;
						downIt(Tag);
					}
				});
		refreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The cursor advances before the request is sent; if the request fails,
						// loadFailed moves it back so the next pull asks for the same page again.
						currPageNum++;
						downIt(Tag);
					}
				});

	}

	/**
	 * Sets the title and the adapter's row mode (0 for plain search rows, 1 for rows with
	 * group-buy fields), then builds a 2000-radius query around location within cityName. Cases 0,
	 * 1 and 4 use place/v2/search and getJson; cases 2 and 3 use place/v2/eventsearch and
	 * getDetail, which reads more fields per place.
	 */
	private void downIt(int tag) {
		String url = "";
		switch (tag) {
		case 0:
			iv_title_name.setText("停车场");
			metailAdapter.setTitleName(0);
			// cityName comes from GHApplication.CCity and must be non-null here, because
			// URLEncoder.encode is called on it.
			url = Urls.BAIDU_HOST + "place/v2/search?query="
					+ URLEncoder.encode("停车场")
					+ "&radius=2000&event=groupon&region="
					+ URLEncoder.encode(cityName) + "&location=" + location
					+ "&page_num=" + currPageNum
					+ "&output=json&ak=YOUR_BAIDU_AK";
			getJson(url);
			break;
		case 1:
			iv_title_name.setText("银行");
			metailAdapter.setTitleName(0);
			url = Urls.BAIDU_HOST + "place/v2/search?query="
					+ URLEncoder.encode("银行")
					+ "&radius=2000&event=groupon&region="
					+ URLEncoder.encode(cityName) + "&location=" + location
					+ "&page_num=" + currPageNum
					+ "&output=json&ak=YOUR_BAIDU_AK";
			getJson(url);
			break;
		case 2:
			iv_title_name.setText("住宿");
			metailAdapter.setTitleName(1);
			url = Urls.BAIDU_HOST + "place/v2/eventsearch?query="
					+ URLEncoder.encode("旅游住宿")
					+ "&radius=2000&event=groupon&region="
					+ URLEncoder.encode(cityName) + "&location=" + location
					+ "&page_num=" + currPageNum
					+ "&output=json&ak=YOUR_BAIDU_AK";
			getDetail(url);
			break;
		case 3:
			iv_title_name.setText("餐饮");
			metailAdapter.setTitleName(1);
			url = Urls.BAIDU_HOST + "place/v2/eventsearch?query="
					+ URLEncoder.encode("餐饮")
					+ "&radius=2000&event=groupon&region="
					+ URLEncoder.encode(cityName) + "&location=" + location
					+ "&page_num=" + currPageNum
					+ "&output=json&ak=YOUR_BAIDU_AK";
			getDetail(url);
			break;
		case 4:
			iv_title_name.setText("药店");
			metailAdapter.setTitleName(0);
			url = Urls.BAIDU_HOST + "place/v2/search?query="
					+ URLEncoder.encode("药店")
					+ "&radius=2000&event=groupon&region="
					+ URLEncoder.encode(cityName) + "&location=" + location
					+ "&page_num=" + currPageNum
					+ "&output=json&ak=YOUR_BAIDU_AK";
			getJson(url);
			break;

		default:
			break;
		}

	}

	/**
	 * Sends a Volley GET whose callbacks run on the main thread, so they can touch the list and
	 * views directly.
	 */
	public void getJson(String url) {
		RequestQueue mQueue = RequestManager.getRequestQueue();
		mQueue.add(new JsonObjectRequest(com.android.volley.Request.Method.GET,
				url, (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject results) {
						System.out.println(results.toString());
						DialogUtils.cancleProgressDialog();
						JSONArray jsonArray;
						try {
							jsonArray = results.getJSONArray("results");
							List<HashMap<String, String>> list_data = new ArrayList<HashMap<String, String>>();
							// An empty array still continues past the toast, so on page 0 the old
							// rows are cleared and the end-of-list state is set.
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject mJsonObject = jsonArray
											.getJSONObject(i);

									String name = mJsonObject.getString("name");
									String uid = mJsonObject.getString("uid");
									String address = mJsonObject
											.getString("address");

									HashMap<String, String> map = new HashMap<String, String>();
									map.put("name", name);
									map.put("uid", uid);
									map.put("address", address);
									list_data.add(map);
								}
							} else {
								Toast.makeText(MapDetailActivity.this,
										"周边暂无相关数据", Toast.LENGTH_SHORT).show();
							}

							// Page 0 replaces the rows and closes the header indicator; later
							// pages only append.
							if (currPageNum == 0) {
								list.clear();
								refreshView.onHeaderRefreshComplete();
							}
							list.addAll(list_data);

							// A batch of fewer than 10 is treated as the last page: 7 rows marks
							// the end, while exactly 10 keeps footer loading open.
							if (list_data.size() < 10) {

								refreshView.isEnd();
							} else {

								refreshView.unEnd();
							}

							refreshView.onFooterRefreshComplete();

							metailAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Tag", "err : " + error.getMessage());
						loadFailed(error);
					}
				}));

	}

	/**
	 * 检索失败：关掉进度框并提示；收回刷新头尾，上拉失败的页码退回
	 */
	private void loadFailed(VolleyError error) {
		ErrorUtils.showErrorMsg(this, VolleyErrorHelper.getMessage(error, this));
		// The cursor only goes back when above 0, so a failed first page stays at 0; failing page
		// 2 returns it to 1, and the next pull-up retries page 2.
		if (currPageNum > 0) {
			currPageNum--;
		}
		// Both indicators are closed because the failed request may have come from either gesture.
		refreshView.onHeaderRefreshComplete();
		refreshView.onFooterRefreshComplete();
	}

	/**
	 * Follows the same paging and end-of-list rules as getJson, but also stores distance, phone,
	 * coordinates and the first event's group-buy fields for each place.
	 */
	private void getDetail(String url) {
		RequestQueue mQueue = RequestManager.getRequestQueue();
		mQueue.add(new JsonObjectRequest(com.android.volley.Request.Method.GET,
				url, (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject results) {
						System.out.println(results.toString());

						DialogUtils.cancleProgressDialog();
						JSONArray jsonArray;

						try {
							jsonArray = results.getJSONArray("results");
							List<HashMap<String, String>> list_data = new ArrayList<HashMap<String, String>>();

							// Also cancels the shared dialog object directly, after the helper
							// call above.
							if (DialogUtils.mProgressDialog != null)
								DialogUtils.mProgressDialog.cancel();

							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject mJsonObject = jsonArray
											.getJSONObject(i);
									String distance = mJsonObject
											.getString("distance");
									String name = mJsonObject.getString("name");
									String uid = mJsonObject.getString("uid");
									String address = mJsonObject
											.getString("address");
									// optString gives an empty phone when the key is absent, so a
									// place without a number still produces a row.
									String telephone = mJsonObject.optString(
											"telephone", "");
									String lng = mJsonObject.getJSONObject(
											"location").getString("lng");
									String lat = mJsonObject.getJSONObject(
											"location").getString("lat");

									// This local url shadows the request URL parameter and holds
									// the group-buy image link instead.
									String url = "";
									String rat = "";
									String price = "";
									String groupon_title = "";
									// Own try block, so a place with no events or a missing event
									// field keeps its row with empty strings in the group-buy
									// fields.
									try {
										JSONArray mJsonArray = mJsonObject
												.getJSONArray("events");

										url = mJsonArray.getJSONObject(0)
												.getString("groupon_image");

										price = mJsonArray.getJSONObject(0)
												.getString("groupon_price");

										rat = mJsonArray.getJSONObject(0)
												.getString("groupon_rebate");

										groupon_title = mJsonArray.getJSONObject(0)
												.getString("groupon_title");

									} catch (Exception e) {
										e.printStackTrace();
									}

									HashMap<String, String> map = new HashMap<String, String>();

									map.put("distance", distance);
									map.put("name", name);
									map.put("uid", uid);
									map.put("address", address);
									map.put("url", url);
									map.put("price", price);
									map.put("rat", rat);
									map.put("telephone", telephone);
									map.put("lat", lat);
									map.put("lng", lng);
									map.put("groupon_title", groupon_title);
									list_data.add(map);
								}
							} else {
								Toast.makeText(MapDetailActivity.this,
										"该周边暂无数据！", Toast.LENGTH_SHORT).show();
							}

							if (currPageNum == 0) {
								list.clear();
								refreshView.onHeaderRefreshComplete();
							}
							list.addAll(list_data);

							if (list_data.size() < 10) {

								refreshView.isEnd();
							} else {

								refreshView.unEnd();
							}

							refreshView.onFooterRefreshComplete();

							metailAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Tag", "err : " + error.getMessage());
						loadFailed(error);
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			// The back arrow closes the screen.
			finish();
			break;

		default:
			break;
		}
	}

}
