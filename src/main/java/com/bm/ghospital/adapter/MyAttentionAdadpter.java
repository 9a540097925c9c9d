/*
 * Shows AttentionBean entries as buttons and, on a tap, flips the bean's isConcern between "Y" and
 * "N", then redraws. The adapter itself is the click listener for every button and finds the row
 * through the position stored in the button's tag. Changes stay in the beans passed in; nothing
 * here sends them anywhere.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.bm.ghospital.R;
import com.bm.ghospital.bean.AttentionBean;

import java.util.List;

public class MyAttentionAdadpter extends BaseAdapter implements
		View.OnClickListener {
	private List<AttentionBean> list;
	private Context mContext;

	public MyAttentionAdadpter(Context mContext, List<AttentionBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Shared across calls and overwritten by each getView, so it only ever holds the holder of the
	 * row being bound.
	 */
	private ViewHolder viewHolder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.my_attention_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.bt_guanzhu = (Button) convertView
					.findViewById(R.id.bt_guanzhu);
			viewHolder.iv_guanzhu_youshang = (ImageView) convertView
					.findViewById(R.id.iv_guanzhu_youshang);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only "Y" and "N" restyle the row; any other value keeps the marker and background the
		// recycled view last had. isConcern must be non-null for equals to be called on it.
		if (list.get(position).isConcern.equals("Y")) {
			viewHolder.iv_guanzhu_youshang.setVisibility(View.VISIBLE);
			viewHolder.bt_guanzhu.setBackgroundResource(R.drawable.guanzhu_drawable);
		} else if (list.get(position).isConcern.equals("N")){
			viewHolder.iv_guanzhu_youshang.setVisibility(View.INVISIBLE);
			viewHolder.bt_guanzhu.setBackgroundResource(R.drawable.guanzhu_drawable_default);
		}
		viewHolder.bt_guanzhu.setText(list.get(position).getName());
		// Refreshed on each bind so that a recycled button reports its current position.
		viewHolder.bt_guanzhu.setTag(position);
		viewHolder.bt_guanzhu.setOnClickListener(this);
		return convertView;
	}

	static class ViewHolder {
		Button bt_guanzhu;
		ImageView iv_guanzhu_youshang;
	}

	@Override
	public void onClick(View v) {
		int p = (Integer) v.getTag();
		AttentionBean item = (AttentionBean) getItem(p);
		// Values other than "Y" or "N" stay as they are, but notifyDataSetChanged still runs.
		if (item.isConcern.equals("N")) {
			item.setIsConcern("Y");
		} else if (item.isConcern.equals("Y")) {
			item.setIsConcern("N");
		}
		notifyDataSetChanged();
	}
}
