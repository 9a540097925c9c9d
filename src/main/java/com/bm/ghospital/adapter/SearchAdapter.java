/*
 * Lists department categories as "name(count)" rows in a reused search_dep layout, with the name
 * view cached in a holder. Each bind stores the position under R.id.tag_first. A click reads it
 * back and opens SearchDepaActivity with the category id under "DeaId", but only when the count
 * parses to a number above zero.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.SeachAcitivity;
import com.bm.ghospital.activity.SearchDepaActivity;
import com.bm.ghospital.bean.Level2Departmenttype;

import java.util.List;

/**
 * 医院导航（适配器）
 * 
 */

public class SearchAdapter extends BaseAdapter {
	private Context mContext;

	private List<Level2Departmenttype> list;

	public SearchAdapter(Context context, List<Level2Departmenttype> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position; rows and clicks read the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GruopViewHolder mHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.search_dep, null);
			mHolder = new GruopViewHolder();
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (GruopViewHolder) convertView.getTag();
		}
		
		// A name 内科 with departmentNum "12" shows "内科(12)"; a null count is printed as "null".
		mHolder.name.setText(list.get(position).name + "("
				+ list.get(position).departmentNum + ")");
		// Refreshed on each bind so the click below reads the row's current position.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag(R.id.tag_first);
				// An empty or null count ignores the click, "0" or a negative count opens nothing,
				// and a count that is not an integer throws NumberFormatException.
				if (!TextUtils.isEmpty(list.get(p).departmentNum)) {
					if (Integer.parseInt(list.get(p).departmentNum) > 0) {
						Intent intent = new Intent(mContext,
								SearchDepaActivity.class);
						intent.putExtra("DeaId", list.get(p).id);
						SeachAcitivity acitivity = (SeachAcitivity) mContext;
						mContext.startActivity(intent);
					}
				}

			}
		});
		return convertView;
	}

	/**
	 * Holds the single name view, so a reused row skips findViewById.
	 */
	static class GruopViewHolder {
		TextView name;

	}

}
