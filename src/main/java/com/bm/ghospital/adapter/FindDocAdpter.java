/*
 * Binds a list of Doctor entries to act_doctor_item rows, reusing recycled rows through a
 * ViewHolder stored under tag_second. Each bind sets the portrait, name with rank, hospital and
 * department, star rating and grade, comment count, distance and five labelled scores. It then
 * records the position under tag_first. Clicking a row opens DoctorDetailActivity with the doctor
 * as the "item" extra and a Flag extra of 0.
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
import com.bm.ghospital.activity.DoctorDetailActivity;
import com.bm.ghospital.bean.Doctor;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FindDocAdpter extends BaseAdapter {

	private Context mContext;

	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads the
	 * caller's list directly.
	 */
	private List<Doctor> list = new ArrayList<Doctor>();

	public FindDocAdpter(Context mContext, List<Doctor> list) {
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_doctor_item, null);
			viewHolder.iv_coures_picture = (ImageView) convertView.findViewById(R.id.iv_coures_picture);
			viewHolder.tv_coures_name = (TextView) convertView.findViewById(R.id.tv_coures_name);
			viewHolder.rb_course_app = (RatingBar) convertView.findViewById(R.id.rb_coures_app);
			viewHolder.tv_coures_grade = (TextView) convertView.findViewById(R.id.tv_coures_grade);
			viewHolder.tv_coures_diss = (TextView) convertView.findViewById(R.id.tv_coures_diss);
			viewHolder.tv_doctor_distance = (TextView) convertView.findViewById(R.id.tv_doctor_distance);

			viewHolder.tv_doctor_zhuanye = (TextView) convertView.findViewById(R.id.tv_doctor_zhuanye);
			viewHolder.tv_doctor_yide = (TextView) convertView.findViewById(R.id.tv_doctor_yide);
			viewHolder.tv_doctor_fuwu = (TextView) convertView.findViewById(R.id.tv_doctor_fuwu);
			viewHolder.tv_doctor_yuyue = (TextView) convertView.findViewById(R.id.tv_doctor_yuyue);
			viewHolder.tv_doctor_yiliao = (TextView) convertView.findViewById(R.id.tv_doctor_yiliao);

			viewHolder.tv_depart_name = (TextView) convertView.findViewById(R.id.tv_depart_name);
			viewHolder.tv_hop_name = (TextView) convertView.findViewById(R.id.tv_hop_name);

			this.notifyDataSetChanged();
			// The holder is kept under tag_second, leaving tag_first for the position stored on
			// every bind.
			convertView.setTag(R.id.tag_second, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_second);
			// A recycled row may still show another doctor's portrait, so it starts from the
			// no_doctor placeholder before any new load.
			viewHolder.iv_coures_picture.setImageResource(R.drawable.no_doctor);
		}
		// A non-empty URL is loaded and the result swapped for a rounded-corner copy. Otherwise
		// the else branch sets the placeholder, which also covers a freshly inflated row.
		if (!TextUtils.isEmpty(list.get(position).picture)) {
			String picUrl = list.get(position).picture;
			ImageLoader.getInstance().displayImage(picUrl, viewHolder.iv_coures_picture, CommentUtils.getSpecialOptions(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(NetPictureUtils.toRoundCorner(loadedImage, 5));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		} else {
			viewHolder.iv_coures_picture.setImageResource(R.drawable.no_doctor);
		}

		// The name is followed by three spaces and the rank in ASCII parentheses, e.g. A   (B).
		viewHolder.tv_coures_name.setText(list.get(position).name + "   (" + list.get(position).doctorrankName + ")");
		viewHolder.tv_hop_name.setText(list.get(position).hospitalName);
		viewHolder.tv_depart_name.setText(list.get(position).departmentName);

		if (!TextUtils.isEmpty(list.get(position).gradeSum)) {
			// The grade is halved to give stars, e.g. "7.0" becomes 3.5. An empty grade shows no
			// stars, and non-numeric text throws NumberFormatException.
			viewHolder.rb_course_app.setRating(Float.parseFloat(list.get(position).gradeSum) / 2);// 星级
		} else {
			viewHolder.rb_course_app.setRating(0);
		}
		// The grade is shown as raw text next to the stars derived from the same string above. A
		// null grade therefore gives zero stars and empty text.
		viewHolder.tv_coures_grade.setText(list.get(position).gradeSum);// 评分
		// Prefixing an empty string means setText always gets a String, whatever type commentNum
		// has.
		viewHolder.tv_coures_diss.setText("" + list.get(position).commentNum);// 评论条数
		// The distance value gets a km suffix, e.g. 1.2 shows as 1.2km. A null distance shows as
		// nullkm.
		viewHolder.tv_doctor_distance.setText(list.get(position).distance + "km");
		// The five doctorItem fields appear in order, each after its own fixed label prefix. A
		// null field prints as null.
		viewHolder.tv_doctor_zhuanye.setText("专业" + list.get(position).doctorItem1);
		viewHolder.tv_doctor_yide.setText("规范" + list.get(position).doctorItem2);
		viewHolder.tv_doctor_fuwu.setText("服务" + list.get(position).doctorItem3);
		viewHolder.tv_doctor_yuyue.setText("预约" + list.get(position).doctorItem4);
		viewHolder.tv_doctor_yiliao.setText("用药" + list.get(position).doctorItem5);
		// Because the position is refreshed on each bind, the click handler below always reads the
		// position the row currently shows.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, DoctorDetailActivity.class);
				mIntent.putExtra("item", list.get(p));
				// Flag 0 goes alongside the doctor so the detail screen receives both extras.
				mIntent.putExtra("Flag", 0);
				mContext.startActivity(mIntent);
			}

		});
		return convertView;

	}

	/**
	 * Caches the row's child views so that recycled rows avoid repeated findViewById calls.
	 */
	class ViewHolder {

		ImageView iv_coures_picture;
		TextView tv_coures_name, tv_coures_grade, tv_coures_diss, tv_hop_name, tv_depart_name;
		RatingBar rb_course_app;
		TextView tv_doctor_distance;
		TextView tv_doctor_zhuanye, tv_doctor_yide, tv_doctor_fuwu, tv_doctor_yuyue, tv_doctor_yiliao;

	}
}
