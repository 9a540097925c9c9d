/*
 * Binds Doctor records to rows of act_doctor_item, caching child views in a ViewHolder under tag
 * key R.id.tag_second and the row position under R.id.tag_first. Each bind sets the no_doctor
 * placeholder, then loads the picture through ImageLoader, whose completion callback swaps in a
 * rounded-corner copy. Text fields come from the record, except the distance, which is read from a
 * shared preference and is therefore the same on every row. A click reads the position tag and
 * opens DoctorDetailActivity with the record as "item" and the int extra "Flag" set to 1.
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
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends BaseAdapter {
	private Context mContext;
	List<Doctor> list = new ArrayList<Doctor>();
	/**
	 * Source of the "hospital_distance" value shown on every row.
	 */
	SharedPreferencesUtils share = new SharedPreferencesUtils();

	public DoctorAdapter(Context mContext, List<Doctor> list) {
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
		// Returns the Doctor at that position, which must be in the range 0 to getCount() - 1.
		return list.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_doctor_item, null);
			viewHolder.iv_coures_picture = (ImageView) convertView
					.findViewById(R.id.iv_coures_picture);
			viewHolder.tv_coures_name = (TextView) convertView
					.findViewById(R.id.tv_coures_name);
			viewHolder.rb_coures_app = (RatingBar) convertView
					.findViewById(R.id.rb_coures_app);
			viewHolder.tv_coures_grade = (TextView) convertView
					.findViewById(R.id.tv_coures_grade);
			viewHolder.tv_coures_diss = (TextView) convertView
					.findViewById(R.id.tv_coures_diss);
			viewHolder.tv_doctor_distance = (TextView) convertView
					.findViewById(R.id.tv_doctor_distance);
			viewHolder.tv_doctor_zhuanye = (TextView) convertView
					.findViewById(R.id.tv_doctor_zhuanye);
			viewHolder.tv_doctor_yide = (TextView) convertView
					.findViewById(R.id.tv_doctor_yide);
			viewHolder.tv_doctor_fuwu = (TextView) convertView
					.findViewById(R.id.tv_doctor_fuwu);
			viewHolder.tv_doctor_yuyue = (TextView) convertView
					.findViewById(R.id.tv_doctor_yuyue);
			viewHolder.tv_doctor_yiliao = (TextView) convertView
					.findViewById(R.id.tv_doctor_yiliao);
			viewHolder.tv_depart_name = (TextView) convertView
					.findViewById(R.id.tv_depart_name);
			viewHolder.tv_hop_name = (TextView) convertView
					.findViewById(R.id.tv_hop_name);
			notifyDataSetChanged();
			// The holder goes under its own key so the position tag set later does not overwrite
			// it.
			convertView.setTag(R.id.tag_second, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_second);
			// A recycled row gets the placeholder first, so the previous doctor's photo is not
			// shown while the new one loads.
			viewHolder.iv_coures_picture.setImageResource(R.drawable.no_doctor);

		}

		if (!TextUtils.isEmpty(list.get(position).picture)) {
			// 获取头像
			String picUrl = list.get(position).picture;
			ImageLoader.getInstance().displayImage(picUrl,
					viewHolder.iv_coures_picture,
					CommentUtils.getSpecialOptions(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						// ImageLoader passes the target ImageView as view, so the cast holds. The
						// loaded bitmap is replaced by a copy with corner radius 5.
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
							imageView.setImageBitmap(NetPictureUtils
									.toRoundCorner(loadedImage, 5));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		else{
			// No picture URL leaves the placeholder in place.
			viewHolder.iv_coures_picture.setImageResource(R.drawable.no_doctor);
			
		}
		// The title combines name and rank, so a doctor with rank "A" shows as "name   (A)".
		viewHolder.tv_coures_name.setText(list.get(position).name+"   ("+list.get(position).doctorrankName+")");
		viewHolder.tv_hop_name.setText(list.get(position).hospitalName);
		viewHolder.tv_depart_name.setText( list.get(position).departmentName);
		// Stars are half the grade text, so "9.0" gives 4.5. The rating is set only when gradeSum
		// has text, and non-numeric text makes parseFloat throw NumberFormatException.
		if (!TextUtils.isEmpty(list.get(position).gradeSum)) {
			viewHolder.rb_coures_app.setRating(Float.parseFloat(list
					.get(position).gradeSum) / 2);
		}
		viewHolder.tv_coures_grade.setText(list.get(position).gradeSum);
		// Appending "" avoids setText(int), which would treat the count as a resource id.
		viewHolder.tv_coures_diss.setText(list.get(position).commentNum + "");
		// One preference value is used for every row, with "km" appended, so "3.2" shows "3.2km".
		String distance = share.getInfo("hospital_distance");
		viewHolder.tv_doctor_distance.setText(distance + "km");
		viewHolder.tv_doctor_zhuanye
				.setText("专业" + list.get(position).doctorItem1);
		viewHolder.tv_doctor_yide.setText("医德" + list.get(position).doctorItem2);
		viewHolder.tv_doctor_fuwu.setText("服务" + list.get(position).doctorItem3);
		viewHolder.tv_doctor_yuyue
				.setText("预约" + list.get(position).doctorItem4);
		viewHolder.tv_doctor_yiliao
				.setText("医疗" + list.get(position).doctorItem5);

		// Re-tagged on every bind because a recycled view still holds its old position.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int p = (Integer) v.getTag(R.id.tag_first);
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, DoctorDetailActivity.class);
				mIntent.putExtra("item", list.get(p));
				// Passes the fixed value 1 under the key "Flag" to DoctorDetailActivity.
				mIntent.putExtra("Flag", 1);
				mContext.startActivity(mIntent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_coures_picture;
		TextView tv_coures_name;
		RatingBar rb_coures_app;
		TextView tv_coures_diss, tv_coures_grade;
		TextView tv_doctor_distance, tv_doctor_fuwu, tv_doctor_yide,
				tv_doctor_zhuanye, tv_doctor_yuyue, tv_doctor_yiliao;
		TextView tv_depart_name, tv_hop_name;
	}

}
