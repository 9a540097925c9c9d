/*
 * Binds a list of HospitalList entries to home_h_item rows showing a picture, name, star rating
 * and grade text. Recycled rows get their ViewHolder back from the view's default tag, while the
 * position goes under the separate tag_first key. A click on a row reads that position back and
 * opens HospitalMessageActivity with the hospital as the "item" extra. Every bind also plays a
 * fade-in-up animation on the row.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.NetPictureUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HomeHAdapter extends BaseAdapter {

	/**
	 * The list is the caller's own reference, read on every getCount and getView.
	 */
	private List<HospitalList> list;

	private Context mContext;

	public HomeHAdapter(Context mContext, List<HospitalList> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HospitalList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHodler viewHodler;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.home_h_item, null);

			viewHodler = new ViewHodler();

			viewHodler.content = (TextView) convertView.findViewById(R.id.content);
			viewHodler.iv_home_hop_pic = (ImageView) convertView.findViewById(R.id.iv_home_hop_pic);
			viewHodler.rb_home_app = (RatingBar) convertView.findViewById(R.id.rb_home_app);
			viewHodler.tv_home_grade = (TextView) convertView.findViewById(R.id.tv_home_grade);

			// The holder uses the unkeyed tag. The keyed tag_first set later does not overwrite
			// it.
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
			// A recycled row is reset to the placeholder so the previous hospital's picture
			// doesn't linger while the new one loads or when this entry has none.
			viewHodler.iv_home_hop_pic.setImageResource(R.drawable.nopic);
		}

		if (!TextUtils.isEmpty(list.get(position).picture)) {
			// The library loads the URL into the view. The listener then replaces the bitmap with
			// a rounded-corner version.
			ImageLoader.getInstance().displayImage(list.get(position).picture, viewHodler.iv_home_hop_pic, CommentUtils.getSpecialOptions(),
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
					}

			);
		}
		// The grade is read once and used for both stars and text. E.g. "7" gives 3.5 stars, and
		// an empty value gives zero. Non-numeric text throws NumberFormatException.
		String gradeSum = list.get(position).gradeSum;
		if (!TextUtils.isEmpty(gradeSum)) {
			viewHodler.rb_home_app.setRating(Float.parseFloat(gradeSum) / 2);// 星级
		} else {
			viewHodler.rb_home_app.setRating(0);
		}
		viewHodler.tv_home_grade.setText(gradeSum);
		viewHodler.content.setText(list.get(position).name);
		// The position is refreshed on each bind so a recycled row opens the entry it currently
		// shows.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.e("list.get(position % list.size()).name", "测试");
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent intent = new Intent(mContext, HospitalMessageActivity.class);
				intent.putExtra("item", list.get(p));
				mContext.startActivity(intent);
			}

		});
		// This runs on every bind, so recycled rows fade in again each time they scroll into view.
		// The duration is 1500 ms.
		YoYo.with(Techniques.FadeInUp).duration(1500).playOn(convertView);
		return convertView;

	}

	/**
	 * Caches the row's child views between binds.
	 */
	class ViewHodler {

		private TextView content;
		private RatingBar rb_home_app;
		private TextView tv_home_grade;

		private ImageView iv_home_hop_pic;
	}

	AlphaAnimation mHideAnimation;
	AlphaAnimation mShowAnimation;

}
