/*
 * Binds each collected hospital from the list into a reused act_collection_child row. Each row
 * shows a picture, the name, distance, comment count and total grade, a rating bar, and five
 * labelled hospital scores, each with a left icon. A row is inflated only when none is offered for
 * reuse; its child views are then cached in a ViewHodler held as the default tag. On every bind
 * the position is stored under R.id.tag_first, and a click reads it back to open
 * HospitalMessageActivity for that bean.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.bean.MyCollectHospitallistBean;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 我的收藏医院详情列表（适配器）
 * 
 */

public class MyCollectHospitallistAdapter extends BaseAdapter {
	/**
	 * Serves inflation, resource lookups and startActivity; with no new-task flag on the Intent it
	 * is expected to be an Activity.
	 */
	private Context mContext;

	/**
	 * Kept as the caller's reference; size and items are read from it on each call, and a null
	 * list makes getCount throw.
	 */
	private List<MyCollectHospitallistBean> list;
	public MyCollectHospitallistAdapter(Context context,
			List<MyCollectHospitallistBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCollectHospitallistBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0, so item ids cannot identify a row; clicks rely on the stored
		// position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler viewHodler = null;
		// Only a fresh row pays for inflation and the eleven findViewById lookups; a reused row
		// takes them from its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.act_collection_child,
					null);
			viewHodler = new ViewHodler();
			viewHodler.iv_hospital_picture = (ImageView) convertView
					.findViewById(R.id.iv_hospital_picture);
			viewHodler.iv_hospital_name = (TextView) convertView
					.findViewById(R.id.iv_hospital_name);
			viewHodler.tv_hospital_grade = (TextView) convertView
					.findViewById(R.id.tv_hospital_grade);
			viewHodler.tv_doctor_zhuanye = (TextView) convertView
					.findViewById(R.id.tv_doctor_zhuanye);
			viewHodler.tv_doctor_yide = (TextView) convertView
					.findViewById(R.id.tv_doctor_yide);
			viewHodler.tv_doctor_fuwu = (TextView) convertView
					.findViewById(R.id.tv_doctor_fuwu);
			viewHodler.tv_doctor_yuyue = (TextView) convertView
					.findViewById(R.id.tv_doctor_yuyue);
			viewHodler.tv_doctor_yiliao = (TextView) convertView
					.findViewById(R.id.tv_doctor_yiliao);
			viewHodler.tv_hospital_diss = (TextView) convertView
					.findViewById(R.id.tv_hospital_diss);
			viewHodler.rb_hop_app = (RatingBar) convertView
					.findViewById(R.id.rb_hop_app);
			viewHodler.tv_hospital_distance = (TextView) convertView
					.findViewById(R.id.tv_hospital_distance);
			notifyDataSetChanged();
			convertView.setTag(viewHodler);
		} else {
			// 缓存
			viewHodler = (ViewHodler) convertView.getTag();
			// Clears the picture left over from the row's previous item before this item's image
			// is requested, so the two are never mixed.
			viewHodler.iv_hospital_picture.setImageResource(R.drawable.nopic);
		}
		// A null item binds nothing but the picture reset, so a reused row keeps its earlier
		// texts.
		if (list.get(position) != null) {
			if (!TextUtils.isEmpty(list.get(position).picture)) {
				// Requests the URL with CommentUtils.getSpecialOptions; of the four callbacks only
				// completion does anything.
				ImageLoader.getInstance().displayImage(
						list.get(position).picture,
						viewHodler.iv_hospital_picture,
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
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView imageView = (ImageView) view;
								// On completion a null bitmap falls back to nopic; any other
								// bitmap is passed to NetPictureUtils.toRoundCorner with 5 and
								// shown.
								if (loadedImage != null) {
									imageView
											.setImageBitmap(NetPictureUtils
													.toRoundCorner(loadedImage, 5));
								} else {

									imageView
											.setImageResource(R.drawable.nopic);
								}

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// Null and empty URLs both land here, since TextUtils.isEmpty treats them alike.
				viewHodler.iv_hospital_picture.setImageResource(R.drawable.nopic);
			}
			viewHodler.iv_hospital_name.setText(list.get(position).name);
			// The raw distance is followed directly by the unit, so 1.5 becomes "1.5km".
			viewHodler.tv_hospital_distance.setText(new StringBuilder().append(
					list.get(position).distance).append("km"));
			// hospitalItem1 to hospitalItem5 map, in order, to the labels 环境, 流程, 收费, 设施 and 布局.
			// Each label goes to the text view named in its line.
			viewHodler.tv_doctor_zhuanye.setText("环境"
					+ list.get(position).hospitalItem1);
			// Concatenating "" forces the CharSequence overload of setText; passing an int alone
			// would be taken as a string resource id.
			viewHodler.tv_hospital_diss
					.setText(list.get(position).commentNum + "");
			viewHodler.tv_doctor_yiliao.setText("布局"
					+ list.get(position).hospitalItem5);
			viewHodler.tv_doctor_yuyue.setText("设施"
					+ list.get(position).hospitalItem4);
			viewHodler.tv_doctor_fuwu.setText("收费"
					+ list.get(position).hospitalItem3);
			// The grade is shown as it arrives; the same value is parsed below for the bar.
			viewHodler.tv_hospital_grade
					.setText(list.get(position).gradeSum + "");
			viewHodler.tv_doctor_yide.setText("流程"
					+ list.get(position).hospitalItem2);
			// Halves the parsed grade, so "7" gives 3.5; a null or non-numeric gradeSum throws
			// NumberFormatException and stops the bind.
			viewHodler.rb_hop_app.setRating(Float
					.parseFloat(list.get(position).gradeSum) / 2.0f);

			// The icons follow the labels: huanjing for 环境, liucheng for 流程, jiage for 收费, sheshi
			// for 设施 and fuwu for 布局.
			Drawable hospital1 = mContext.getResources().getDrawable(
					R.drawable.hop_huanjing);
			Drawable hospital2 = mContext.getResources().getDrawable(
					R.drawable.hop_liucheng);
			Drawable hospital3 = mContext.getResources().getDrawable(
					R.drawable.hop_jiage);
			Drawable hospital4 = mContext.getResources().getDrawable(
					R.drawable.hop_sheshi);
			Drawable hospital5 = mContext.getResources().getDrawable(
					R.drawable.hop_fuwu);
			// Each icon needs bounds before setCompoundDrawables, which uses them as they are; its
			// minimum size is used here.
			hospital1.setBounds(0, 0,
					hospital1.getMinimumWidth(),
					hospital1.getMinimumHeight());
			hospital2.setBounds(0, 0,
					hospital2.getMinimumWidth(),
					hospital2.getMinimumHeight());
			hospital3.setBounds(0, 0,
					hospital3.getMinimumWidth(),
					hospital3.getMinimumHeight());
			hospital4.setBounds(0, 0,
					hospital4.getMinimumWidth(),
					hospital4.getMinimumHeight());
			hospital5.setBounds(0, 0,
					hospital5.getMinimumWidth(),
					hospital5.getMinimumHeight());
			viewHodler.tv_doctor_zhuanye.setCompoundDrawables(hospital1,
					null, null, null);
			viewHodler.tv_doctor_yide.setCompoundDrawables(hospital2,
					null, null, null);
			viewHodler.tv_doctor_fuwu.setCompoundDrawables(hospital3,
					null, null, null);
			viewHodler.tv_doctor_yuyue.setCompoundDrawables(hospital4,
					null, null, null);
			viewHodler.tv_doctor_yiliao.setCompoundDrawables(hospital5,
					null, null, null);
		}

		// Refreshed on each bind, since a reused row may now stand for another position.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag read here is the position at the row's last bind, so the bean sent is
				// the one on screen.
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent inte = new Intent(mContext, HospitalMessageActivity.class);
				// The bean is passed to HospitalMessageActivity under "citem".
				inte.putExtra("citem", list.get(p));
				mContext.startActivity(inte);

			}
		});
		return convertView;
	}
	/**
	 * Caches the eleven child views of one row; it lives in that row's default tag while the
	 * position sits under R.id.tag_first.
	 */
	class ViewHodler {
		private ImageView iv_hospital_picture;
		private TextView iv_hospital_name, tv_hospital_diss, tv_hospital_grade,
				tv_doctor_zhuanye, tv_doctor_yide;
		private TextView tv_hospital_distance, tv_doctor_fuwu, tv_doctor_yuyue,
				tv_doctor_yiliao;
		RatingBar rb_hop_app;

	}
}
