/*
 * Shows hospital news grouped by type. On create it posts a request for the news types, fills a
 * grid with them, marks the first as selected and loads the first page of that type's news into a
 * list. Paging runs through a pull-to-refresh view with pull-down turned off. Each footer pull
 * raises currPageNum and, while it does not exceed tolPageNum from the last reply, requests the
 * next page of 20. The list reply replaces the list on page 1 or appends on later pages, and uses
 * the page's size to decide whether more can load. currPageNum, tolPageNum, TypeId and mListName
 * are shared by these callbacks.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.HosNewsAdapter;
import com.bm.ghospital.adapter.NewsTypeAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.HosNewsBean;
import com.bm.ghospital.bean.NewsTyapeBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.ToastUtil;
import com.bm.ghospital.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HosNewsActivity extends Activity implements View.OnClickListener {

	/**
	 * Backing list passed to hosAdapter; it is only cleared or appended to, never reassigned, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<HosNewsBean> lists = new ArrayList<HosNewsBean>();
	/**
	 * News types for the grid, filled from the type reply.
	 */
	private List<NewsTyapeBean> typeList = new ArrayList<NewsTyapeBean>();
	public ListView lv_home_news;
	private HosNewsAdapter hosAdapter;
	public PullToRefreshView lv_home_news_ref;
	/**
	 * One-based number of the last page requested; the footer listener raises it, and it is reset
	 * to 1 when the server reports no pages.
	 */
	public int currPageNum = 1;
	/**
	 * Total pages from the last list reply. It is 0 until the first reply, so a footer pull before
	 * then finds currPageNum above it and only ends the footer.
	 */
	private int tolPageNum = 0;
	/**
	 * Id and name of the selected type; TypeId is sent as medicaltypeId, and the footer listener
	 * reuses both for later pages.
	 */
	public String TypeId = "", mListName = "";

	private static final String LISTURL = Urls.HNEWS_LIST;
	private static final String TYPEURL = Urls.HNEWS;

	private String city;
	private TextView tv_title_city;

	private GridView gv_news_type;
	private NewsTypeAdapter gadapter;

	private RelativeLayout rl_wenxian, rl_zixun, rl_dongtai, rl_yibao,
			rl_tongzhi, rl_huodong;

	private TextView tv_wenxian, tv_zixun, tv_dongtai, tv_yibao, tv_tongzhi,
			tv_huodong;

	private ImageView iv_wenxian, iv_zixun, iv_dongtai, iv_yibao, iv_tongzhi,
			iv_huodong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_news);
		initTitle();
		initView();
		// getNews runs after initView because its reply fills the grid adapter and starts the list
		// load through hosAdapter.
		getNews();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		lv_home_news_ref = (PullToRefreshView) findViewById(R.id.lv_home_news_ref);
		lv_home_news = (ListView) findViewById(R.id.lv_home_news);
		hosAdapter = new HosNewsAdapter(this, lists);
		lv_home_news.setAdapter(hosAdapter);

		gv_news_type = (GridView) findViewById(R.id.gv_news_type);
		gadapter = new NewsTypeAdapter(this, typeList);
		gv_news_type.setAdapter(gadapter);
		gv_news_type.requestFocusFromTouch();

		// Only pull-up paging is used; there is no pull-down reload.
		lv_home_news_ref.setPullDownAble(false);
		lv_home_news_ref
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The page is raised before the check. Example: with tolPageNum 3 and
						// currPageNum 3, a pull makes it 4, which exceeds 3, so no request is sent
						// and the footer is marked ended with its tip hidden.
						currPageNum++;
						Logger.e("currPageNum", currPageNum + "");
						if (currPageNum <= tolPageNum) {
							getNewsList(mListName, TypeId, currPageNum);
						} else {
							lv_home_news_ref.isEnd();
							lv_home_news_ref.setFooterTipsVisible(false);
						}
					}
				});
	}

	private void initTitle() {

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		// The title view has the id search in this layout and is reused for the screen title.
		tv_title_city = (TextView) findViewById(R.id.search);
		tv_title_city.setText("看医讯");

	}

	/**
	 * 获取新闻类型 接口
	 */
	private void getNews() {
		// The dialog is closed either by the list reply or by the empty branch of the type reply.
		DialogUtils
				.showProgressDialog("正在加载", HosNewsActivity.this);
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				HosNewsActivity.this);
		request.HttpVolleyRequestPost(TYPEURL, param, BaseData.class,
				NewsTyapeBean.class, successListenen(), null);
	}

	/**
	 * 接口请求成功的监听
	 * 
	 * @return
	 */
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// The list is cleared before the check, so a null or empty result leaves the type
				// grid empty; no list is loaded then, so the dialog is closed here.
				typeList.clear();
				if (response.data.result != null && response.data.result.size() > 0) {
					typeList.addAll(response.data.result);
					// The first type starts selected and sets the type used for the first list
					// load.
					typeList.get(0).select = true;
					gadapter.notifyDataSetChanged();

					TypeId = typeList.get(0).id;
					mListName = typeList.get(0).name;
					// With currPageNum at its start value of 1, this first load takes the
					// replacing branch of the list reply.
					getNewsList(mListName, TypeId, currPageNum);
				} else {
					DialogUtils.cancleProgressDialog();
					gadapter.notifyDataSetChanged();
				}
			}
		};
	}

	/*
	 * 各项点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_huodong:
			// Reset clears every tab's selected look; the tapped tab then gets its own selected
			// background, text colour and icon.
			Reset();
			rl_huodong.setBackgroundResource(R.drawable.news_button_xuan);
			tv_huodong.setTextColor(getResources().getColor(
					R.color.home_news_text_xuan));
			iv_huodong.setImageResource(R.drawable.yixuewenxian_xuan);

			hosAdapter.notifyDataSetChanged();
			break;

		case R.id.ll_choosecity:
			Intent cityIntent = new Intent(this, ChooseCityActivity.class);
			// The current title text is passed to ChooseCityActivity under the key city.
			cityIntent.putExtra("city", tv_title_city.getText().toString()
					.trim());
			startActivity(cityIntent);
			break;

		}
	}

	/**
	 * Puts all six type tabs back to their unselected background, text colour and icon, so after a
	 * click only the tab that sets its own look appears selected.
	 */
	private void Reset() {
		rl_wenxian.setBackgroundResource(R.drawable.news_button);
		rl_zixun.setBackgroundResource(R.drawable.news_button);
		rl_dongtai.setBackgroundResource(R.drawable.news_button);
		rl_yibao.setBackgroundResource(R.drawable.news_button);
		rl_tongzhi.setBackgroundResource(R.drawable.news_button);

		rl_huodong.setBackgroundResource(R.drawable.news_button);

		tv_wenxian.setTextColor(getResources().getColor(R.color.home_news_text));
		tv_zixun.setTextColor(getResources().getColor(R.color.home_news_text));
		tv_dongtai.setTextColor(getResources().getColor(R.color.home_news_text));
		tv_yibao.setTextColor(getResources().getColor(R.color.home_news_text));
		tv_tongzhi
				.setTextColor(getResources().getColor(R.color.home_news_text));
		tv_huodong
				.setTextColor(getResources().getColor(R.color.home_news_text));
		iv_wenxian.setImageResource(R.drawable.yixuewenxian_weix);
		iv_zixun.setImageResource(R.drawable.yiliaozixun_weixuan);
		iv_dongtai.setImageResource(R.drawable.shishidongtai_weixuan);
		iv_yibao.setImageResource(R.drawable.yibao_weixuan);
		iv_tongzhi.setImageResource(R.drawable.new_tongzhi_weixuan);
		iv_huodong.setImageResource(R.drawable.gongyihuodong_weixuan);
	}

	/**
	 * Posts a request for one page of 20 items of the given type. The currPageNum parameter
	 * shadows the field, so the page sent is the argument. listName travels into the reply
	 * listener, which stores it in mListName when the reply fills or extends the list.
	 */
	public void getNewsList(String listName, String medicaltypeId,
			int currPageNum) {
		hosAdapter.notifyDataSetChanged();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("pageNum", currPageNum + "");
		// This size must match the under-20 check in ListsuccessListenen that detects the last
		// page.
		param.put("pageSize", String.valueOf(20));
		param.put("medicaltypeId", medicaltypeId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				HosNewsActivity.this);
		request.HttpVolleyRequestPost(LISTURL, param, BaseData.class,
				HosNewsBean.class, ListsuccessListenen(listName), errorListener());
	}

	/**
	 * 请求失败的监听：进度框和提示已由HttpVolleyRequest处理；收起底部，上拉失败时页数退回
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Example: a failed pull for page 3 puts currPageNum back to 2, so the next pull
				// asks for 3 again; page 1 never drops to 0.
				if (currPageNum > 1) {
					currPageNum--;
				}
				lv_home_news_ref.onFooterRefreshComplete();
			}
		};
	}

	/**
	 * 接口请求成功的监听
	 * 
	 * @return
	 */
	public Response.Listener<BaseData> ListsuccessListenen(final String listName) {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// The footer is completed and the dialog closed first, so every reply, empty ones
				// included, ends the loading state.
				lv_home_news_ref.onFooterRefreshComplete();
				tolPageNum = response.data.page.totalPage;
				DialogUtils.cancleProgressDialog();

				// An empty result shows a toast on any page, before the branches below decide what
				// happens to the list.
				if (response.data.result.size() == 0) {
					ToastUtil.showToast(HosNewsActivity.this, "更多新闻即将上线……", Toast.LENGTH_SHORT);
				}
				// No pages at all: the list is emptied and paging reset to page 1.
				if (tolPageNum == 0) {
					currPageNum = 1;
					lists.clear();
					hosAdapter.notifyDataSetChanged();
				} else {
					// Page 1 replaces the list and scrolls to the top; later pages append.
					if (currPageNum == 1) {
						if (response.data.result.size() == 0) {
							lists.clear();
							hosAdapter.notifyDataSetChanged();
						} else {
							lists.clear();
							mListName = listName;
							lists.addAll(response.data.result);
							hosAdapter.notifyDataSetChanged();
							lv_home_news.setSelection(0);
						}
					} else {
						mListName = listName;
						lists.addAll(response.data.result);
						hosAdapter.notifyDataSetChanged();
					}
					// A short page is taken as the last. Example: with 45 items, page 3 returns 5,
					// so the footer is ended and pull-up turned off. With exactly 40 items, page 2
					// is full and paging stays open until the next pull finds page 3 beyond
					// tolPageNum.
					if (response.data.result.size() < 20) {
						lv_home_news_ref.isEnd();
						lv_home_news_ref.setPullUpAble(false);
					} else {
						lv_home_news_ref.unEnd();
					}
				}
			}
		};
	}
}
