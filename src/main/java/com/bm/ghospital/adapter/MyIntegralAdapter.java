/*
 * Binds each score record to a row of time, score and description, reusing rows through a
 * ViewHolder stored in the view's tag. The list is the caller's own and is read on each call, so
 * changes show after the caller notifies the adapter.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.bean.ScoreDetailed;
import com.bm.ghospital.utils.StringUtil;

import java.util.List;

/**
 * 积分记录：时间、积分、说明。
 */
public class MyIntegralAdapter extends BaseAdapter {
	private Context mContext;
	private List<ScoreDetailed> list;

	public MyIntegralAdapter(Context mContext, List<ScoreDetailed> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ScoreDetailed getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.my_integral_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_shijian_item = (TextView) convertView.findViewById(R.id.tv_shijian_item);
			viewHolder.tv_jifen_item = (TextView) convertView.findViewById(R.id.tv_jifen_item);
			viewHolder.tv_miaoshu_item = (TextView) convertView.findViewById(R.id.tv_miaoshu_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ScoreDetailed item = list.get(position);
		// createTime 是毫秒数的字符串
		if (!TextUtils.isEmpty(item.createTime)) {
			// The time is formatted from the milliseconds by StringUtil.getStringDate; a value
			// that is not a number makes parseLong throw.
			viewHolder.tv_shijian_item.setText(StringUtil.getStringDate(Long.parseLong(item.createTime)));
		} else {
			// Cleared rather than skipped, so a recycled row does not keep the previous record's
			// time.
			viewHolder.tv_shijian_item.setText("");
		}
		// score and description are set as given, so a null shows as empty text.
		viewHolder.tv_jifen_item.setText(item.score);
		viewHolder.tv_miaoshu_item.setText(item.description);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_shijian_item;
		TextView tv_jifen_item;
		TextView tv_miaoshu_item;
	}
}
