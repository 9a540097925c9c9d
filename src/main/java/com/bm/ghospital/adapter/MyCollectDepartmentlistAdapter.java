/*
 * Binds collected department entries to rows of the act_collection_child layout and opens
 * CourseDetailActivity with the tapped entry. getView reuses a per-row view holder, fills text,
 * rating and icons from the bean at that position, and starts an asynchronous picture load through
 * the shared ImageLoader. The list given to the constructor is kept by reference and read on every
 * count, bind and click.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.CourseDetailActivity;
import com.bm.ghospital.bean.MyCollectDepartmentlistBean;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyCollectDepartmentlistAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller's later changes to this list are what the next
	 * bind and click will read.
	 */
	private List<MyCollectDepartmentlistBean> list;
	private Context mContext;

	/**
	 * mContext inflates rows, loads icon drawables and starts the detail activity, so it must be
	 * able to start activities when a row is tapped.
	 */
	public MyCollectDepartmentlistAdapter(Context context, List<MyCollectDepartmentlistBean> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCollectDepartmentlistBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new view is inflated and its children are looked up once into a ViewHodler stored as the
	 * plain tag; a recycled view returns that holder from getTag. Every field is then rewritten,
	 * because a recycled row still shows the previous item's values.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.act_collection_child, null);
			viewHodler = new ViewHodler();
			viewHodler.iv_hospital_picture = (ImageView) convertView.findViewById(R.id.iv_hospital_picture);
			viewHodler.iv_hospital_name = (TextView) convertView.findViewById(R.id.iv_hospital_name);
			viewHodler.tv_hospital_grade = (TextView) convertView.findViewById(R.id.tv_hospital_grade);
			viewHodler.tv_doctor_zhuanye = (TextView) convertView.findViewById(R.id.tv_doctor_zhuanye);
			viewHodler.tv_doctor_yide = (TextView) convertView.findViewById(R.id.tv_doctor_yide);
			viewHodler.tv_doctor_fuwu = (TextView) convertView.findViewById(R.id.tv_doctor_fuwu);
			viewHodler.tv_doctor_yuyue = (TextView) convertView.findViewById(R.id.tv_doctor_yuyue);
			viewHodler.tv_doctor_yiliao = (TextView) convertView.findViewById(R.id.tv_doctor_yiliao);
			viewHodler.tv_hospital_diss = (TextView) convertView.findViewById(R.id.tv_hospital_diss);
			viewHodler.rb_hop_app = (RatingBar) convertView.findViewById(R.id.rb_hop_app);
			viewHodler.ll_hop_name = (LinearLayout) convertView.findViewById(R.id.ll_hop_name);
			viewHodler.ll_depart_name = (LinearLayout) convertView.findViewById(R.id.ll_depart_name);
			viewHodler.tv_hospital_distance = (TextView) convertView.findViewById(R.id.tv_hospital_distance);
			viewHodler.tv_hop_name= (TextView) convertView.findViewById(R.id.tv_hop_name);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// A null entry skips all binding, so the row keeps what a recycled view last showed or the
		// layout defaults, but it still gets the click handler below.
		if (list.get(position) != null) {
			// A null or empty picture URL starts no load and shows the placeholder.
			if (!TextUtils.isEmpty(list.get(position).picture)) {
				// The loader fills the ImageView asynchronously; the listener only swaps a
				// successful result for a rounded copy.
				ImageLoader.getInstance().displayImage(list.get(position).picture, viewHodler.iv_hospital_picture,
						CommentUtils.getSpecialOptions(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								ImageView iv = (ImageView) view;
								// A null bitmap is not rounded, leaving whatever the loader itself
								// displayed.
								if (loadedImage != null) {
									iv.setImageBitmap(NetPictureUtils.toRoundCorner(loadedImage, 5));
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
			} else {
				viewHodler.iv_hospital_picture.setImageResource(R.drawable.nopic);
			}
			viewHodler.iv_hospital_name.setText(list.get(position).name);
			// Department rows show the hospital-name line and hide the department line; the
			// distance text is INVISIBLE rather than GONE, so it still takes up its space in the
			// layout.
			viewHodler.ll_hop_name.setVisibility(View.VISIBLE);
			viewHodler.ll_depart_name.setVisibility(View.GONE);
			viewHodler.tv_hospital_distance.setVisibility(View.INVISIBLE);
			viewHodler.tv_hop_name.setText(list.get(position).hospitalName);
			viewHodler.tv_doctor_zhuanye.setText("资源" + list.get(position).departmentItem1);
			viewHodler.tv_hospital_diss.setText(list.get(position).commentNum + "");
			viewHodler.tv_doctor_yiliao.setText("床位" + list.get(position).departmentItem5);
			viewHodler.tv_doctor_yuyue.setText("服务" +list.get(position).departmentItem4);
			viewHodler.tv_doctor_fuwu.setText("隐私" + list.get(position).departmentItem3);
			viewHodler.tv_hospital_grade.setText(list.get(position).gradeSum + "");
			viewHodler.tv_doctor_yide.setText("环境" + list.get(position).departmentItem2);
			// The rating bar shows half of gradeSum, e.g. "8.6" gives 4.3 stars; gradeSum must be
			// numeric text, since Float.parseFloat throws on null or non-numeric input.
			viewHodler.rb_hop_app.setRating(Float.parseFloat(list.get(position).gradeSum) / 2);
			Drawable dra_zhuanye = mContext.getResources().getDrawable(R.drawable.hop_shuipinhg);
			Drawable dra_yide = mContext.getResources().getDrawable(R.drawable.hop_huanjing);
			Drawable dra_fuwu = mContext.getResources().getDrawable(R.drawable.hop_yingshi);
			Drawable dra_yuyue = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			Drawable dra_yiliao = mContext.getResources().getDrawable(R.drawable.hop_chuangwei);
			// setCompoundDrawables draws each drawable inside its current bounds, so each icon is
			// first sized to its minimum width and height; with empty bounds the icons would not
			// show.
			dra_zhuanye.setBounds(0, 0, dra_zhuanye.getMinimumWidth(), dra_zhuanye.getMinimumHeight());
			dra_yide.setBounds(0, 0, dra_yide.getMinimumWidth(), dra_yide.getMinimumHeight());
			dra_fuwu.setBounds(0, 0, dra_fuwu.getMinimumWidth(), dra_fuwu.getMinimumHeight());
			dra_yuyue.setBounds(0, 0, dra_yuyue.getMinimumWidth(), dra_yuyue.getMinimumHeight());
			dra_yiliao.setBounds(0, 0, dra_yiliao.getMinimumWidth(), dra_yiliao.getMinimumHeight());
			viewHodler.tv_doctor_zhuanye.setCompoundDrawables(dra_zhuanye, null, null, null);
			viewHodler.tv_doctor_yide.setCompoundDrawables(dra_yide, null, null, null);
			viewHodler.tv_doctor_fuwu.setCompoundDrawables(dra_fuwu, null, null, null);
			viewHodler.tv_doctor_yuyue.setCompoundDrawables(dra_yuyue, null, null, null);
			viewHodler.tv_doctor_yiliao.setCompoundDrawables(dra_yiliao, null, null, null);
		}
		// The position is stored under the R.id.tag_first key so it does not replace the holder
		// kept in the plain tag; the click reads it back, so a recycled row opens the item it
		// currently shows.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent inte = new Intent(mContext, CourseDetailActivity.class);
				// The bean itself goes in the intent under the key citem, so the detail screen
				// must read that key and the bean type must be one putExtra accepts.
				inte.putExtra("citem", list.get(p));
				mContext.startActivity(inte);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so later binds of a recycled row skip findViewById.
	 */
	class ViewHodler {
		private ImageView iv_hospital_picture;
		private TextView iv_hospital_name;
		private TextView tv_hospital_grade;
		private TextView tv_doctor_zhuanye;
		private TextView tv_doctor_yide;
		private TextView tv_doctor_fuwu;
		private TextView tv_doctor_yuyue;
		private TextView tv_doctor_yiliao;
		private TextView tv_hospital_diss;
		private TextView tv_hospital_distance;
		RatingBar rb_hop_app;
		RelativeLayout rl_depart_name;
		private TextView tv_depart_name;
		LinearLayout ll_depart_name;
		LinearLayout ll_hop_name;
		private TextView tv_hop_name;
	}
}
