/*
 * Binds a list of HospitalList beans to frg_hospital_item rows and opens HospitalMessageActivity
 * with the tapped bean. getView inflates a row and caches its child views in a ViewHolder only
 * when no recycled view is offered. The holder is stored under the tag_second key and the row's
 * current position under tag_first, both on the same row view. The click handler therefore reads
 * the position at click time instead of keeping the one from the row's first bind. The constructor
 * keeps the caller's list object itself, so later changes to it appear after notifyDataSetChanged.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HospitalAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The empty list is replaced by the constructor's argument; getCount and getView always read
	 * the list that was passed in.
	 */
	private List<HospitalList> list = new ArrayList<HospitalList>();

	public HospitalAdapter(Context mContext, List<HospitalList> list) {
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
		// Ids are plain positions, so a row's id changes whenever items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.frg_hospital_item, null);
			viewHolder.tv_hospital_environment = (TextView) convertView
					.findViewById(R.id.tv_hospital_environment);
			viewHolder.tv_hospital_diagnosis = (TextView) convertView
					.findViewById(R.id.tv_hospital_diagnosis);
			viewHolder.tv_hospital_price = (TextView) convertView
					.findViewById(R.id.tv_hospital_price);
			viewHolder.tv_hospital_facility = (TextView) convertView
					.findViewById(R.id.tv_hospital_facility);
			viewHolder.tv_hospital_service = (TextView) convertView
					.findViewById(R.id.tv_hospital_service);
			viewHolder.iv_hospital_name = (TextView) convertView
					.findViewById(R.id.iv_hospital_name);
			viewHolder.tv_hospital_diss = (TextView) convertView
					.findViewById(R.id.tv_hospital_diss);
			viewHolder.tv_hospital_distance = (TextView) convertView.findViewById(
					R.id.tv_hospital_distance);
			viewHolder.tv_hospital_grade = (TextView) convertView
					.findViewById(R.id.tv_hospital_grade);
			viewHolder.iv_hospital_picture = (ImageView) convertView
					.findViewById(R.id.iv_hospital_picture);
			viewHolder.rb_hop_app = (RatingBar) convertView.findViewById(R.id.rb_hop_app);
			// The holder goes under tag_second so that tag_first stays free for the position
			// written on every bind.
			convertView.setTag(R.id.tag_second, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_second);
			// A recycled row still shows the previous hospital's picture. Resetting it to nopic
			// means a bean with no picture, or one whose load has not finished, shows the
			// placeholder instead.
			viewHolder.iv_hospital_picture.setImageResource(R.drawable.nopic);
		}
		// Name and rank are joined with full-width parentheses: name "A" and rankName "B" give
		// "A（B）".
		String name = list.get(position).name + "（"
				+ list.get(position).rankName + "）";
		// Each of the five item scores follows a short label and is concatenated unformatted,
		// exactly as the bean holds it.
		viewHolder.tv_hospital_environment.setText("环境"+list.get(position).hospitalItem1);
		viewHolder.tv_hospital_diagnosis.setText("流程"+list.get(position).hospitalItem2);
		viewHolder.tv_hospital_price.setText("收费"+list.get(position).hospitalItem3);
		viewHolder.tv_hospital_facility.setText("设施"+list.get(position).hospitalItem4);
		viewHolder.tv_hospital_service.setText("布局"+list.get(position).hospitalItem5);
		// Only a non-empty URL starts a load; otherwise the view keeps what it already shows,
		// which for a recycled row is the nopic set above.
		if (!TextUtils.isEmpty(list.get(position).picture)) {
			ImageLoader.getInstance().displayImage(list.get(position).picture,
					viewHolder.iv_hospital_picture,
					CommentUtils.getSpecialOptions(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// On success the loaded bitmap is swapped for the result of
							// NetPictureUtils.toRoundCorner(loadedImage, 5) before it is shown.
							ImageView imageView = (ImageView) view;
							imageView.setImageBitmap(NetPictureUtils
									.toRoundCorner(loadedImage, 5));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}
		viewHolder.iv_hospital_name.setText(name);
		viewHolder.tv_hospital_distance
				.setText(list.get(position).distance + "km");
		viewHolder.tv_hospital_diss
				.setText(list.get(position).commentNum + "");
		if (!TextUtils.isEmpty(list.get(position).gradeSum)) {
			// gradeSum is halved for the bar: "7.0" gives 3.5 stars. The text must parse as a
			// float for this branch to complete.
			viewHolder.rb_hop_app.setRating((Float.parseFloat(list.get(position).gradeSum))/2);
		} else {
			viewHolder.rb_hop_app.setRating(0);
		}
		// The label shows the raw gradeSum, so it reads 7.0 beside a bar showing 3.5 stars.
		viewHolder.tv_hospital_grade.setText(list.get(position).gradeSum);
		// Rewritten on every bind so that a recycled row reports its new position when clicked.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, HospitalMessageActivity.class);
				// The bean itself is the "item" extra, so HospitalList has to be Serializable or
				// Parcelable for this putExtra call to compile.
				mIntent.putExtra("item", list.get(p));
				mContext.startActivity(mIntent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		TextView iv_hospital_name, tv_hospital_diagnosis, tv_hospital_price,
				tv_hospital_facility, tv_hospital_service, tv_hospital_diss,
				tv_hospital_distance, tv_hospital_environment,
				tv_hospital_grade;
		ImageView iv_hospital_picture;
		RatingBar rb_hop_app;
	}
}
