/*
 * Shows the signed-in user's own reviews as a paged list that can be refreshed by pulling down and
 * extended by pulling up. Each fetch posts the user id, the stored location, the current page
 * number and a page size of 20. The success listener either replaces the list (page 1) or appends
 * to it, then notifies the adapter. The page counter currPageNum is shared by the pull listeners,
 * onResume and both response listeners: callers set it before requesting, and the error listener
 * rolls it back. A separate method posts a delete request for one review without handling the
 * reply.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.CommentAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.MyCommentBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.view.PullToRefreshView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的点评  
 */
public class MyCommentActivity extends Activity implements View.OnClickListener{

	private ListView lv_mycomment;
	private CommentAdapter commAdapter;
	/**
	 * Backing list handed to the adapter; it is changed in place, so the adapter shows changes
	 * only after notifyDataSetChanged.
	 */
	private List<MyCommentBean> list = new ArrayList<MyCommentBean>();
	private PullToRefreshView refreshView;
	/**
	 * One-based page number sent as pageNum; reset to 1 for a full reload and incremented for each
	 * pull-up.
	 */
	private int currPageNum = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		
		initTitle();
		
		initView();
		
		String cityId=GHApplication.getCityId("武汉",this);
		Logger.e("CITYID",cityId);
		// The dialog shown here is dismissed by the success listener.
		DialogUtils.showProgressDialog("正在加载",this);
	}
	
	/**
	 * Asynchronous; the page fetched depends on currPageNum at call time, so callers adjust it
	 * first.
	 */
	public void getCommentList(String userId){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("latitude", GHApplication.latitude+"");
		map.put("longitude", GHApplication.longitude+"");
		map.put("pageNum", String.valueOf(currPageNum));
		// Must match the 20 that the success listener uses to decide whether more pages exist.
		map.put("pageSize", "20");
		
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.MYCOMMENTLIST, map, BaseData.class, MyCommentBean.class,
				ListsuccessListenen(),errorListener());
	}
	
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 加载失败：收起刷新，上拉加的页码退回
				if(currPageNum>1){
					currPageNum -= 1;
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
			}
		};
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		if(GHApplication.user!=null){
			// Reloads from the first page each time the screen returns to the foreground, so the
			// list reflects the server's current data.
			currPageNum = 1;
			getCommentList(GHApplication.user.userId);
		}
		
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	public Response.Listener<BaseData> ListsuccessListenen(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				
				try {
					GHApplication.getLog(MyCommentActivity.this,GHApplication.json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Page 1 replaces the list contents, and the toast appears only when even the
				// first page is empty.
				if(currPageNum==1){							
				
					if(response.data.result.size()==0){
						Toast.makeText(MyCommentActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					list.clear();
				}
				list.addAll(response.data.result);
				// A short page means the server has nothing more: with 45 reviews the pages return
				// 20, 20 and 5, and the third marks the end.
				if(response.data.result.size()<20){
					refreshView.isEnd();
				}else{
					refreshView.unEnd();
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				commAdapter.notifyDataSetChanged();
			}
		};
	}
	
	private void initView(){
		
		lv_mycomment = (ListView) findViewById(R.id.lv_mycomment);
		
		commAdapter = new CommentAdapter(this, list, lv_mycomment);
		lv_mycomment.setAdapter(commAdapter);
		
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
					currPageNum = 1;
					if(GHApplication.user!=null){
					getCommentList(GHApplication.user.userId);
					}
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				currPageNum += 1;
				if(GHApplication.user!=null){
				getCommentList(GHApplication.user.userId);
				}
			}
		});
	}
	
	private void initTitle() {
		((TextView) findViewById(R.id.search)).setText("我的点评");
		ImageView ivBack=(ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	};
	
	/**
	 * Sends the review id and its object type; no listeners are supplied, so neither the list nor
	 * the user is told the outcome here.
	 */
	public void delComment(String id,String tyep){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("objectType", tyep);
		
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.DEL_COMMENT, map, BaseData.class, null, 
				null,null);
	}

}
