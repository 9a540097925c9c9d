/*
 * Shows nearby places, each held as a string map, in map_around rows. A row with a picture url
 * shows picture, distance and price; a row without one shows only name and address. Tapping a row
 * opens AroundDetailActivity, and titleName decides which extras go with it. Map values are read
 * by key, and a missing key gives null. As in the other list adapters, the holder sits under
 * tag_second and the position under tag_first, which every bind rewrites.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.AroundDetailActivity;
import com.bm.ghospital.utils.CommentUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapDetailAdpter extends BaseAdapter {
	private Context mContext;
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * The default 3 falls to the switch's default branch, so taps start nothing until setTitleName
	 * sets 0 or 1.
	 */
	private int titleName = 3;

	public MapDetailAdpter(Context mContext, List<HashMap<String, String>> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.map_around, null);
			holder.tv_shop_name = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tv_shop_juli = (TextView) convertView
					.findViewById(R.id.tv_shop_juli);
			holder.iv_shop_pic = (ImageView) convertView
					.findViewById(R.id.iv_shop_pic);
			holder.tv_shop_price = (TextView) convertView
					.findViewById(R.id.tv_shop_price);
			holder.tv_shop_address = (TextView) convertView
					.findViewById(R.id.tv_shop_address);
			holder.rb_shop_app = (RatingBar) convertView
					.findViewById(R.id.rb_shop_app);
			convertView.setTag(R.id.tag_second, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_second);
		}
		String name = list.get(position).get("name");
		String distance = list.get(position).get("distance");
		String price = list.get(position).get("price");
		String url = list.get(position).get("url");
		String address = list.get(position).get("address");
		// An empty or missing url selects the address-only layout; a non-empty url selects the
		// priced layout and loads the picture.
		if (TextUtils.isEmpty(url)) {
			holder.iv_shop_pic.setVisibility(View.GONE);
			holder.tv_shop_juli.setVisibility(View.GONE);
			holder.tv_shop_price.setVisibility(View.GONE);
			holder.rb_shop_app.setVisibility(View.GONE);
			holder.tv_shop_address.setVisibility(View.VISIBLE);
		} else {
			holder.iv_shop_pic.setVisibility(View.VISIBLE);
			holder.tv_shop_juli.setVisibility(View.VISIBLE);
			holder.tv_shop_price.setVisibility(View.VISIBLE);
			// The rating bar is hidden in both branches, so rb_shop_app never appears after a
			// bind.
			holder.rb_shop_app.setVisibility(View.GONE);
			holder.tv_shop_address.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(url, holder.iv_shop_pic,
					CommentUtils.getSpecialOptions(), null);
		}
		holder.tv_shop_name.setText(name);
		// Every text is set even when its view is hidden above, so a recycled row is ready if its
		// next item switches layout. Distance is shown in metres as given: "350" becomes "350米".
		holder.tv_shop_juli.setText(distance + "米");
		holder.tv_shop_address.setText(address);
		holder.tv_shop_price.setText("团购价：" + price + "元");

		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, AroundDetailActivity.class);
				System.out.println(titleName + "");
				switch (titleName) {
				// Case 0 sends the place's uid and name, while case 1 sends every field the row
				// holds and no uid; titleName itself goes along as "flag".
				case 0:
					mIntent.putExtra("flag", titleName);
					mIntent.putExtra("uid", list.get(p).get("uid"));
					mIntent.putExtra("name", list.get(p).get("name"));
					mContext.startActivity(mIntent);
					break;
				case 1:
					mIntent.putExtra("flag", titleName);
					mIntent.putExtra("name", list.get(p).get("name"));
					mIntent.putExtra("address", list.get(p).get("address"));
					mIntent.putExtra("url", list.get(p).get("url"));
					mIntent.putExtra("telephone", list.get(p).get("telephone"));
					mIntent.putExtra("lng", list.get(p).get("lng"));
					mIntent.putExtra("lat", list.get(p).get("lat"));
					mIntent.putExtra("price", list.get(p).get("price"));
					mIntent.putExtra("distance", list.get(p).get("distance"));
					mIntent.putExtra("groupon_title",
							list.get(p).get("groupon_title"));
                    mContext.startActivity(mIntent);
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_shop_name, tv_shop_juli, tv_shop_price, tv_shop_address;
		ImageView iv_shop_pic;
		RatingBar rb_shop_app;
	}

	/**
	 * Takes effect on the next click, not the next bind, because the click handler reads the field
	 * when it runs.
	 */
	public void setTitleName(int titileName) {
		this.titleName = titileName;
	}

}
