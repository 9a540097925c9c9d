/*
 * Binds a letter-sorted list of SortModel entries to city rows and shows a letter header only on
 * the first row of each group. Group lookup works on the first character of each entry's sort
 * letters. getSectionForPosition reads that character for a row, and getPositionForSection scans
 * from the top for the first row whose upper-cased first character matches.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.bean.CityBean;
import com.bm.ghospital.utils.SortModel;

import java.util.List;

/**
 * 按拼音首字母分组的城市列表，每组第一行上显示字母。热门城市在最前（"#"组），
 * 它们的标题已在列表头里，这里不再显示。
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list, List<CityBean> hotList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.city_item, null);
			viewHolder = new ViewHolder();
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		int section = getSectionForPosition(position);
		// Example: for sort letters A, A, B, the rows at 0 and 2 get headers A and B, while row 1
		// hides its header because the first A is at 0.
		if (section != '#' && position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(model.getSortLetters());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		viewHolder.tv_city_name.setText(model.getName());
		return convertView;
	}

	/** 该位置所在组的首字母 */
	public int getSectionForPosition(int position) {
		// Returned as an int holding the character, so it compares directly with '#' and with the
		// argument of getPositionForSection.
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为 section 的第一行的位置，没有时为-1 */
	public int getPositionForSection(int section) {
		// A linear scan over all rows, so each bind costs up to the length of the list.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView catalog;
		TextView tv_city_name;
	}
}
