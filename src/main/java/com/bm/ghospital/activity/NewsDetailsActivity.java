/*
 * Shows one news article in one of two modes chosen by the launching intent: an "NewsId" extra
 * loads a general news item once from onCreate with the title buttons hidden, while a "newsId"
 * extra loads a hospital news item on every onResume and lets a logged-in user collect or
 * uncollect it. Both loads post through HttpVolleyRequest and land in a listener that fills the
 * title, body, time and picture, sizing the picture from the server's width and height. The
 * progress dialog opened in onCreate is closed only by those listeners. isCollect is shared
 * between onClick and the hospital-news listener, which resets it from the server's answer.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.HosNewsDBean;
import com.bm.ghospital.bean.NewsDetailsBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.DigUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.StringUtil;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

/**
 * 新闻详情
 */

public class NewsDetailsActivity extends Activity implements OnClickListener {

	private ImageView iv_news_pic;
	private TextView tv_news_content,tv_news_title,tv_news_time;
	/**
	 * newsId selects the hospital-news mode and is the object sent when collecting; NewsId selects
	 * the general-news mode.
	 */
	private String newsContent,newsId,NewsId;
	private String content;
	private ImageView iv_title_share,iv_title_collect;
	/**
	 * True when the item is shown as collected; onClick flips it and the hospital-news listener
	 * overwrites it with the server's value.
	 */
	private boolean isCollect;
	/**
	 * 1 hides the picture view from the start; any other value, including the default 0, leaves it
	 * visible.
	 */
	private int ispic;
	/**
	 * Screen width in pixels, used by both listeners to size the picture.
	 */
	private int pWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		// The extras are read before initTitle and initView, because both branch on them.
		newsId = getIntent().getStringExtra("newsId");
		NewsId = getIntent().getStringExtra("NewsId");
		ispic = getIntent().getIntExtra("isPic", 0);
		content = getIntent().getStringExtra("newsContent");
		
		Display display = getWindowManager().getDefaultDisplay();
		pWidth = display.getWidth();
		Logger.e("pWidth", "屏幕宽"+pWidth);
		
		initTitle();
		initView();
		
		// The dialog is closed only inside a success listener, so it stays up until a response
		// arrives.
		DialogUtils.showProgressDialog( "正在加载", this);
		// The general-news item is fetched once here; the hospital-news item is fetched in
		// onResume instead.
		if(NewsId != null){
			getNews(NewsId);
		}
	}
	private void initView() {
		tv_news_content = (TextView) findViewById(R.id.tv_news_content);
		tv_news_title = (TextView) findViewById(R.id.tv_news_title);
		iv_news_pic = (ImageView) findViewById(R.id.iv_news_pic);
		tv_news_time = (TextView) findViewById(R.id.tv_news_time);
		
		if(ispic==1){
			iv_news_pic.setVisibility(View.GONE);
		}
		
		// Text passed in the intent is shown at once and is replaced when a loaded response sets
		// the content.
		if(!TextUtils.isEmpty(content)){
			tv_news_content.setText(content);
		}
	}
	
	private void initTitle(){
		((TextView)findViewById(R.id.iv_title_name)).setText("新闻详情");
		((ImageView) findViewById(R.id.iv_title_back)).setOnClickListener(this);
		iv_title_share = (ImageView) findViewById(R.id.iv_title_share);
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_collect.setOnClickListener(this);
		
		// Default layout shows only the collect icon; general-news mode then removes both buttons
		// entirely.
		iv_title_collect.setVisibility(View.VISIBLE);
		iv_title_share.setVisibility(View.INVISIBLE);
		
		if(NewsId != null){
			iv_title_collect.setVisibility(View.GONE);
			iv_title_share.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on each resume reloads the content and the collection flag, for example after
		// the user returns from logging in.
		if(newsId != null){
			getHNews(newsId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the Umeng SSO handler registered for this request code, if one
		// exists.
		UMSsoHandler ssoHandler = CommentUtils.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back: //返回
			this.finish();
			break;
		case R.id.iv_title_collect: //收藏
			// The icon is switched before the request answers, and the toast appears only on
			// success.
			if (!isCollect) {
				if(GHApplication.user != null){
					iv_title_collect.setImageResource(R.drawable.love);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userId", GHApplication.user.userId);
					params.put("objectId", newsId+"");
					// Both the add and cancel requests use object type "4" with this item's id;
					// only actionType differs.
					params.put("objectType", "4");
					params.put("actionType", "add");
					ServiceHttp serviceHttp = new ServiceHttp(NewsDetailsActivity.this,
							Urls.ADDCOLLECTION, params,
							new Listener<BaseData>() {

								@Override
								public void onResponse(BaseData response) {
									Toast.makeText(NewsDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
								}
							});
					serviceHttp.getData();
				}else{
					// Without a logged-in user no request is sent and a login prompt is shown
					// instead.
					DigUtils.DialogToast(this, "您还未登录,是否现在登录?", "登录", "稍后");
				}
			}else{
				if(GHApplication.user != null){
					iv_title_collect.setImageResource(R.drawable.collect);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userId", GHApplication.user.userId);
					params.put("objectId", newsId+"");
					params.put("objectType", "4");
					params.put("actionType", "cancel");
					ServiceHttp serviceHttp = new ServiceHttp(NewsDetailsActivity.this,
							Urls.ADDCOLLECTION, params,
							new Listener<BaseData>() {

								@Override
								public void onResponse(BaseData response) {
									Toast.makeText(NewsDetailsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
								}
							});
					serviceHttp.getData();
				}else{
					DigUtils.DialogToast(this, "您还未登录,是否现在登录?", "登录", "稍后");
				}
			}
			// Flipped after either branch, so the next tap sends the opposite action.
			isCollect = !isCollect;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the id to NEWSDETAILS and parses the reply with NewsDetailsBean into
	 * response.data.news.
	 */
	private void getNews(String newsId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", newsId);
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(this);
		httpRequest.HttpVolleyRequestPost(Urls.NEWSDETAILS, params, BaseData.class, NewsDetailsBean.class,
				successListenen(), null);
	}
	
	private Listener<BaseData> successListenen() {
		return new Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// A null news object leaves the screen as it is, apart from the dialog already
				// being closed.
				if(response.data.news != null ){
					tv_news_content.setText(response.data.news.content);
					tv_news_title.setText(response.data.news.title);
					YoYo.with(Techniques.Pulse).duration(1000)
					.playOn(tv_news_title);
					
					// The ratio is width over height, for example 800 by 400 gives 2.0.
					double width = Double.parseDouble(response.data.news.width);
					double height = Double.parseDouble(response.data.news.height);
					double aspectRatio = width/height;
					
					Logger.e("width", "获取的宽"+width);
					Logger.e("height", "获取的高"+height);
					Logger.e("height", "算出来的高比"+aspectRatio);
					
					LinearLayout.LayoutParams lp = (LayoutParams) iv_news_pic.getLayoutParams();
					// The view width leaves a 20dp margin, but the height divides the full screen
					// width: on a 1080-pixel screen with a ratio of 2.0 the height becomes 540.
					lp.width = pWidth-CommentUtils.dip2px(NewsDetailsActivity.this, 20);
					lp.height =(int) (pWidth/aspectRatio);
					Logger.e("烦烦呐呐份你放那", pWidth+"");
					iv_news_pic.setLayoutParams(lp);
					
					// An empty picture URL hides the view; a failed download shows the person
					// drawable instead.
					if (!TextUtils.isEmpty(response.data.news.picture)) {
						String imgUrl = response.data.news.picture;
						ImageLoader.getInstance().displayImage(imgUrl,iv_news_pic,
								CommentUtils.getSpecialOptions(), new ImageLoadingListener(){
							
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										iv_news_pic.setImageResource(R.drawable.person);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view, Bitmap loadedImage) {
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
							
						});
					}else{
						iv_news_pic.setVisibility(View.GONE);
					}
					
					tv_news_time.setText(response.data.news.updateTime);
				}
			}
		};
	}
	
	/**
	 * The userId is sent only when logged in, which lets the reply carry the item's collection
	 * state.
	 */
	private void getHNews(String nid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", nid);
		if(GHApplication.user != null){
			params.put("userId", GHApplication.user.userId);
		}
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(this);
		httpRequest.HttpVolleyRequestPost(Urls.HOSNEWSDETAILS, params, BaseData.class, HosNewsDBean.class,
				hosNewsSuccessListenen(), null);
	}
	
	private Listener<BaseData> hosNewsSuccessListenen() {
		return new Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// Here the body comes from description and is kept in newsContent.
				if(response.data.medical != null ){
					newsContent = response.data.medical.description;
					tv_news_content.setText(newsContent);
					tv_news_title.setText(response.data.medical.title);
					
					double width = Double.parseDouble(response.data.medical.width);
					double height = Double.parseDouble(response.data.medical.height);
					double aspectRatio = width/height;
					
					Logger.e("width", "获取的宽"+width);
					Logger.e("height", "获取的高"+height);
					Logger.e("height", "算出来的高比"+aspectRatio);
					
					LinearLayout.LayoutParams lp = (LayoutParams) iv_news_pic.getLayoutParams();
					lp.width = pWidth-CommentUtils.dip2px(NewsDetailsActivity.this, 20);
					lp.height =(int) (pWidth/aspectRatio);
					Logger.e("烦烦呐呐份你放那", pWidth+"");
					iv_news_pic.setLayoutParams(lp);
					
					if (!TextUtils.isEmpty(response.data.medical.picture)) {
						String imgUrl = response.data.medical.picture;
						ImageLoader.getInstance().displayImage(imgUrl,iv_news_pic,
								CommentUtils.getSpecialOptions(), new ImageLoadingListener(){
							
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										iv_news_pic.setImageResource(R.drawable.person);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view, Bitmap loadedImage) {
										// Sets the decoded bitmap on the view that the loader
										// passed back, skipping a null bitmap.
										ImageView imageView = (ImageView)view;
										if(loadedImage != null){
											imageView.setImageBitmap(loadedImage);
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
							
						});
					}else{
						iv_news_pic.setVisibility(View.GONE);
					}
					
					// updateTime arrives as a numeric string, is parsed as a long and formatted by
					// StringUtil.
					tv_news_time.setText(StringUtil.getStringDate(Long.parseLong(response.data.medical.updateTime)));
					
					// Only "Y" or "N" changes isCollect and the icon; an empty or other value
					// keeps the current state.
					if(!TextUtils.isEmpty(response.data.medical.isCollection)){
						if("Y".equals(response.data.medical.isCollection)){
							isCollect = true;
							iv_title_collect.setImageResource(R.drawable.love);
						}else if("N".equals(response.data.medical.isCollection)){
							isCollect = false;
							iv_title_collect.setImageResource(R.drawable.collect);
						}
					}
				}
			}
		};
	}

}
