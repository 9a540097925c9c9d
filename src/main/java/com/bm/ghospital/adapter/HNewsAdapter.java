/*
 * Adapts a list of news items for a ListView, reusing rows through a ViewHolder kept in the view's
 * tag. The list is held by reference, so the caller changes it and then notifies the adapter.
 * Every bind sets the title and date and attaches a click listener that starts the details screen
 * with the item's id.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.NewsDetailsActivity;
import com.bm.ghospital.bean.NewsitemBean;

import java.util.List;

/**
 * “关于”页的新闻列表：标题和日期，点一行打开 NewsDetailsActivity（"NewsId"）。
 */
public class HNewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewsitemBean> list;

	public HNewsAdapter(Context mContext, List<NewsitemBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsitemBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.news_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
			viewHolder.tv_news_updatet = (TextView) convertView.findViewById(R.id.tv_news_updatet);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewsitemBean item = list.get(position);
		viewHolder.tv_news_title.setText(item.title);
		// 新闻的updateTime是日期文字，同NewsDetailsActivity原样显示
		viewHolder.tv_news_updatet.setText(item.updateTime);
		// The listener is replaced on each bind, so a recycled row opens the news it now shows,
		// not the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsDetailsActivity.class);
				// The item is looked up again at click time, so the list must not shrink without
				// the adapter being notified.
				intent.putExtra("NewsId", list.get(position).id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_news_title;
		TextView tv_news_updatet;
	}
}
