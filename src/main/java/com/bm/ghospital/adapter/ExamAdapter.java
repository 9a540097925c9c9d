/*
 * Binds a list of ExamList entries to rows of a list, one act_exam_item row per entry. getView
 * reuses recycled rows through a ViewHolder kept under the tag_second key. It then fills the
 * picture, five labelled scores, name and rank, grade, distance, comment count and star rating,
 * and stores the row's position under tag_first. A click on the row reads that tag back and opens
 * ExamActivity with the matching entry as the "item" extra.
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
import com.bm.ghospital.activity.ExamActivity;
import com.bm.ghospital.bean.ExamList;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ExamAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter keeps the caller's list reference given to the constructor, replacing this empty
	 * list. Changes the caller makes to that list show after notifyDataSetChanged.
	 */
	private List<ExamList> list = new ArrayList<ExamList>();

	public ExamAdapter(Context mContext, List<ExamList> list) {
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
		// The position itself serves as the id, so ids follow list order rather than the entries.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_exam_item, null);

			viewHolder.iv_hospital_picture = (ImageView) convertView.findViewById(R.id.iv_hospital_picture);

			viewHolder.tv_exam_environment = (TextView) convertView.findViewById(R.id.tv_exam_environment);
			viewHolder.tv_exam_diagnosis = (TextView) convertView.findViewById(R.id.tv_exam_diagnosis);
			viewHolder.tv_exam_gexinghua = (TextView) convertView.findViewById(R.id.tv_exam_gexinghua);
			viewHolder.tv_exam_jieda = (TextView) convertView.findViewById(R.id.tv_exam_jieda);
			viewHolder.tv_exam_service = (TextView) convertView.findViewById(R.id.tv_exam_service);
			viewHolder.iv_hospital_name = (TextView) convertView.findViewById(R.id.iv_hospital_name);
			viewHolder.tv_hospital_grade = (TextView) convertView.findViewById(R.id.tv_hospital_grade);
			viewHolder.tv_hospital_distance = (TextView) convertView.findViewById(R.id.tv_hospital_distance);
			viewHolder.tv_hospital_diss = (TextView) convertView.findViewById(R.id.tv_hospital_diss);
			viewHolder.rb_hop_app = (RatingBar) convertView.findViewById(R.id.rb_hop_app);
			// The holder goes under tag_second so that tag_first stays free for the row position
			// set further down.
			convertView.setTag(R.id.tag_second, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_second);
			// A recycled row still shows the previous entry's picture. Resetting it to the
			// placeholder first keeps that picture from sitting beside this entry's text while the
			// new image loads. It also leaves the placeholder when this entry has no picture.
			viewHolder.iv_hospital_picture.setImageResource(R.drawable.nopic);

		}
		// Only non-empty URLs are loaded. When loading completes, the shown bitmap is replaced
		// with a rounded-corner version from NetPictureUtils.
		if (!TextUtils.isEmpty(list.get(position).picture)) {
			ImageLoader.getInstance().displayImage(list.get(position).picture, viewHolder.iv_hospital_picture, CommentUtils.getSpecialOptions(),
					new ImageLoadingListener() {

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
		}

		// Each score follows a fixed label prefix. A null field appears as the text null, because
		// string concatenation turns null into that word.
		viewHolder.tv_exam_environment.setText("环境" + list.get(position).tijianhuanjing);
		viewHolder.tv_exam_diagnosis.setText("流程" + list.get(position).tijianliucheng);
		viewHolder.tv_exam_gexinghua.setText("个性化" + list.get(position).gexinghuafangan);
		viewHolder.tv_exam_jieda.setText("解读" + list.get(position).baogaojiedu);
		viewHolder.tv_exam_service.setText("服务" + list.get(position).fuwutaidu);

		// Name and rank are joined with full-width parentheses, so name A and rank B show as A（B）.
		viewHolder.iv_hospital_name.setText(list.get(position).name + "（" + list.get(position).rankName + "）");
		viewHolder.tv_hospital_grade.setText(list.get(position).gradeSum);// 评分

		viewHolder.tv_hospital_distance.setText(list.get(position).distance + "km");// 距离
		// Concatenating with an empty string means setText always receives a String, whatever the
		// type of commentNum.
		viewHolder.tv_hospital_diss.setText("" + list.get(position).commentNum);// 评论条数

		// The grade string is halved to give stars, e.g. "9" gives 4.5. An empty or null grade
		// shows zero stars, and non-numeric text throws NumberFormatException.
		if (!TextUtils.isEmpty(list.get(position).gradeSum)) {
			viewHolder.rb_hop_app.setRating(Float.parseFloat(list.get(position).gradeSum) / 2);// 星级

		} else {
			viewHolder.rb_hop_app.setRating(0);
		}
		// The position is written on every bind, so a recycled row's click reads the entry it
		// shows now, not the one it was first created for.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, ExamActivity.class);
				mIntent.putExtra("item", list.get(p));
				mContext.startActivity(mIntent);
			}

		});
		return convertView;

	}

	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		ImageView iv_hospital_picture;

		TextView tv_exam_environment, tv_exam_diagnosis, tv_exam_gexinghua, tv_exam_jieda, tv_exam_service;
		TextView iv_hospital_name;
		TextView tv_hospital_grade;
		TextView tv_hospital_distance;
		TextView tv_hospital_diss;
		RatingBar rb_hop_app;

	}
}
