/*
 * Binds collected doctor entries to rows of the same act_collection_child layout, showing
 * hospital, department, distance and five scores, and opens DoctorDetailActivity with the tapped
 * entry. getView reuses a per-row holder, forces the picture to a fixed size, resets it to the
 * no_doctor image and starts an asynchronous load through the shared ImageLoader. The list given
 * to the constructor is kept by reference and read on every count, bind and click.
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
import com.bm.ghospital.activity.DoctorDetailActivity;
import com.bm.ghospital.bean.MyCollectDoctorBean;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyCollectDoctorlistlistAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; bind and click both index into it by position.
	 */
	private List<MyCollectDoctorBean> list;
	private Context mContext;

	public MyCollectDoctorlistlistAdapter(Context context, List<MyCollectDoctorBean> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCollectDoctorBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * New views are inflated and their children cached in a ViewHodler under the plain tag;
	 * recycled views reuse that holder. All fields are rewritten on each call, since a recycled
	 * row still holds the previous doctor's data.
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
			viewHodler.tv_depart_name = (TextView) convertView.findViewById(R.id.tv_depart_name);
			viewHodler.tv_hop_name = (TextView) convertView.findViewById(R.id.tv_hop_name);
			viewHodler.tv_hospital_distance = (TextView) convertView.findViewById(R.id.tv_hospital_distance);
			convertView.setTag(viewHodler);
			notifyDataSetChanged();
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
			// A recycled row is reset to no_doctor first, so the previous doctor's photo does not
			// stay up while the new one loads.
			viewHodler.iv_hospital_picture.setImageResource(R.drawable.no_doctor);
		}
		LinearLayout.LayoutParams lp;
		// Layout params are rebuilt on every bind: size 60 by 75 with a left margin of 10 and a
		// bottom margin of 5, each passed through CommentUtils.dip2px with the context.
		lp = new LinearLayout.LayoutParams(CommentUtils.dip2px(mContext, 60f), CommentUtils.dip2px(mContext, 75f));
		lp.leftMargin = CommentUtils.dip2px(mContext, 10);
		lp.bottomMargin=CommentUtils.dip2px(mContext, 5);
		viewHodler.iv_hospital_picture.setLayoutParams(lp);
		// FIT_XY stretches the picture to fill that box on both axes, ignoring its aspect ratio.
		viewHodler.iv_hospital_picture.setScaleType(ImageView.ScaleType.FIT_XY);
		// A null entry skips all binding below, so the row keeps its previous or default content
		// but still gets the click handler.
		if (list.get(position) != null) {
			if (!TextUtils.isEmpty(list.get(position).picture)) {
				ImageLoader.getInstance().displayImage(list.get(position).picture, viewHodler.iv_hospital_picture,
						CommentUtils.getSpecialOptions(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							// A failed load falls back to no_doctor, the same image used when the
							// URL is null or empty.
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								ImageView iv = (ImageView) view;
								iv.setImageResource(R.drawable.no_doctor);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								ImageView iv = (ImageView) view;
								// Every completed load is replaced by a copy from
								// NetPictureUtils.toRoundCorner with 5 as its second argument.
								iv.setImageBitmap(NetPictureUtils.toRoundCorner(loadedImage, 5));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
			} else {
				viewHodler.iv_hospital_picture.setImageResource(R.drawable.no_doctor);
			}
			viewHodler.iv_hospital_name.setText(list.get(position).name);
			// Doctor rows show both the hospital and the department lines, and the distance text
			// is filled in rather than hidden.
			viewHodler.ll_hop_name.setVisibility(View.VISIBLE);
			viewHodler.ll_depart_name.setVisibility(View.VISIBLE);
			// The distance gets a km suffix, e.g. a distance of 3.2 is shown as 3.2km.
			viewHodler.tv_hospital_distance.setText(list.get(position).distance + "km");
			viewHodler.tv_hop_name.setText(list.get(position).hospitalName);
			viewHodler.tv_depart_name.setText(list.get(position).departmentName);
			viewHodler.tv_doctor_zhuanye.setText("专业" + list.get(position).doctorItem1);
			viewHodler.tv_hospital_diss.setText(list.get(position).commentNum + "");
			viewHodler.tv_doctor_yiliao.setText("用药" + list.get(position).doctorItem5);
			viewHodler.tv_doctor_yuyue.setText("预约" + list.get(position).doctorItem4);
			viewHodler.tv_doctor_fuwu.setText("服务" + list.get(position).doctorItem3);
			viewHodler.tv_hospital_grade.setText(list.get(position).gradeSum + "");
			viewHodler.tv_doctor_yide.setText("规范" + list.get(position).doctorItem2);
			// The rating bar shows half of gradeSum, e.g. "9" gives 4.5 stars; gradeSum must be
			// numeric text or Float.parseFloat throws.
			viewHodler.rb_hop_app.setRating(Float.parseFloat(list.get(position).gradeSum) / 2);
			Drawable dra_zhuanye = mContext.getResources().getDrawable(R.drawable.hop_shuipinhg);
			Drawable dra_yide = mContext.getResources().getDrawable(R.drawable.hop_yide);
			Drawable dra_fuwu = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			Drawable dra_yuyue = mContext.getResources().getDrawable(R.drawable.hop_yuyue);
			Drawable dra_yiliao = mContext.getResources().getDrawable(R.drawable.guoduyiliao);
			// setCompoundDrawables uses each drawable's current bounds, so each icon is sized to
			// its minimum width and height before it is attached.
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
		// The position goes under the R.id.tag_first key, leaving the holder in the plain tag
		// intact; the click reads it back so a recycled row opens the doctor it shows now.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent inte = new Intent(mContext, DoctorDetailActivity.class);
				// The doctor bean travels under the key citem, so DoctorDetailActivity must read
				// that key and the bean type must be one putExtra accepts.
				inte.putExtra("citem", list.get(p));
				mContext.startActivity(inte);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so binds of a recycled row skip findViewById.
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
		RatingBar rb_hop_app;
		RelativeLayout rl_depart_name;
		private TextView tv_depart_name;
		LinearLayout ll_depart_name;
		LinearLayout ll_hop_name;
		private TextView tv_hop_name;
		private TextView tv_hospital_distance;
	}
}
