/*
 * Binds a list of HosNewsBean items to hos_news_item rows showing a title, description, optional
 * picture and formatted update time. Recycled rows get their ViewHolder from the default tag and
 * start with the placeholder picture. A click opens NewsDetailsActivity with the news id, the
 * description and, for items without a picture, an isPic flag.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.NewsDetailsActivity;
import com.bm.ghospital.bean.HosNewsBean;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HosNewsAdapter extends BaseAdapter {

	/**
	 * The adapter reads the caller's list directly; no copy is made here.
	 */
	private List<HosNewsBean> list;

	private Context mContext;

	public HosNewsAdapter(Context mContext, List<HosNewsBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HosNewsBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.hos_news_item, null);

			viewHodler = new ViewHolder();
			viewHodler.iv_home_news_miaoshu = (ImageView) convertView.findViewById(R.id.iv_home_news_miaoshu);
			viewHodler.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
			viewHodler.tv_news_dec = (TextView) convertView.findViewById(R.id.tv_news_dec);
			viewHodler.tv_creattime = (TextView) convertView.findViewById(R.id.tv_creattime);

			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
			// The placeholder is reset on recycle. An item with an empty picture keeps it, and one
			// with a URL shows it until the load finishes.
			viewHodler.iv_home_news_miaoshu.setImageResource(R.drawable.nopic);
		}
		viewHodler.tv_news_title.setText(list.get(position).title);
		viewHodler.tv_news_dec.setText(list.get(position).description);

		if (!TextUtils.isEmpty(list.get(position).picture)) {

			ImageLoader.getInstance().displayImage(list.get(position).picture, viewHodler.iv_home_news_miaoshu, CommentUtils.getSpecialOptions(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						// A failed load puts the placeholder back instead of leaving the view in
						// whatever state the load left it.
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							((ImageView) view).setImageResource(R.drawable.nopic);
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
		}

		// updateTime holds epoch milliseconds as text and is formatted by StringUtil. Non-numeric
		// text throws NumberFormatException, and an empty value clears the field so a recycled row
		// shows no stale time.
		if (!TextUtils.isEmpty(list.get(position).updateTime)) {
			viewHodler.tv_creattime.setText(StringUtil.getDateFormLong(Long.parseLong(list.get(position).updateTime)));
		} else {
			viewHodler.tv_creattime.setText("");
		}
		// The listener is replaced on every bind, so the captured final position always matches
		// the item the row shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsDetailsActivity.class);
				intent.putExtra("newsId", list.get(position).id);
				// isPic is added only when the item has no picture. Items with a picture send no
				// isPic extra at all.
				if (TextUtils.isEmpty(list.get(position).picture)) {
					intent.putExtra("isPic", 1);
				}
				intent.putExtra("newsContent", list.get(position).description);
				mContext.startActivity(intent);
			}

		});

		return convertView;

	}

	/**
	 * Holds the row's child views so rebinding skips findViewById.
	 */
	class ViewHolder {
		private TextView tv_news_title;
		private ImageView iv_home_news_miaoshu;
		private TextView tv_news_dec;
		private TextView tv_creattime;

	}

}
