/*
 * Binds each collected health-check center from the list into a reused act_collection_child row.
 * Each row shows a picture loaded by ImageLoader, the name, distance, comment count and total
 * grade, a rating bar, and five labelled scores that each carry a left icon. getView inflates a
 * row only when none is handed back for reuse, keeps its child views in a ViewHodler stored as the
 * view tag, and rebinds all content on every call. Each bind also stores the row position under
 * R.id.tag_first, and the click listener reads it to pass that bean to ExamActivity under "citem".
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
import com.bm.ghospital.activity.ExamActivity;
import com.bm.ghospital.bean.MyCollectExamlistBean;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 我的收藏：体检（适配器）
 * 
 */

public class MyCollectExamlistlistAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, load the icon drawables and start ExamActivity; starting an activity
	 * with no new-task flag expects this to be an Activity.
	 */
	private Context mContext;

	/**
	 * Held by reference and read on every call, so the caller's later changes show after
	 * notifyDataSetChanged; getCount and getItem throw if it is null.
	 */
	private List<MyCollectExamlistBean> list;

	public MyCollectExamlistlistAdapter(Context context,
			List<MyCollectExamlistBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCollectExamlistBean getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so ids do not tell rows apart; the click path uses the position tag
	 * instead.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler viewHodler = null;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// eleven child views are looked up once and kept in the holder.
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
			// A reused row still shows the picture of its previous item, so it is reset to nopic
			// before this item's image is requested.
			viewHodler.iv_hospital_picture.setImageResource(R.drawable.nopic);
		}
		// When the item is null no text is bound, so a reused row keeps the texts of the item it
		// last showed.
		if (list.get(position) != null) {
			if (!TextUtils.isEmpty(list.get(position).picture)) {
				// Loads the URL with the options from CommentUtils.getSpecialOptions; only the
				// completion callback acts, and the other three are empty.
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
								// A null bitmap on completion falls back to nopic; otherwise the
								// bitmap goes through NetPictureUtils.toRoundCorner with 5 before
								// it is shown.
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
				// A null or empty URL skips loading, because TextUtils.isEmpty is true for both.
				viewHodler.iv_hospital_picture.setImageResource(R.drawable.nopic);
			}
			viewHodler.iv_hospital_name.setText(list.get(position).name);
			// Appends the unit directly to the raw value, so a distance of 3.2 shows as "3.2km".
			viewHodler.tv_hospital_distance.setText(new StringBuilder().append(
					list.get(position).distance).append("km"));
			// The label each text view gets is fixed here, not by its id: zhuanye shows 环境, yide
			// 流程, fuwu 个性化, yuyue 解读 and yiliao 服务, each followed by its score with no separator.
			viewHodler.tv_doctor_zhuanye.setText("环境"
					+ list.get(position).tijianhuanjing);
			// Adding "" builds a string, so the text overload of setText is used; a bare int would
			// be read as a string resource id.
			viewHodler.tv_hospital_diss
					.setText(list.get(position).commentNum + "");
			viewHodler.tv_doctor_yiliao.setText("服务"
					+ list.get(position).fuwutaidu);
			viewHodler.tv_doctor_yuyue.setText("解读"
					+ list.get(position).baogaojiedu);
			viewHodler.tv_doctor_fuwu.setText("个性化"
					+ list.get(position).gexinghuafangan);
			viewHodler.tv_hospital_grade
					.setText(list.get(position).gradeSum + "");
			viewHodler.tv_doctor_yide.setText("流程"
					+ list.get(position).tijianliucheng);
			// gradeSum must parse as a float, or a NumberFormatException ends the bind; the bar
			// gets half the grade, so "8.6" shows as 4.3.
			viewHodler.rb_hop_app.setRating(Float
					.parseFloat(list.get(position).gradeSum) / 2.0f);
			
			// Icons are fetched again on every bind and follow the labels above: huanjing for 环境,
			// liucheng for 流程, gexing for 个性化, yuyue for 解读 and fuwu for 服务.
			Drawable physicalcenter1 = mContext.getResources().getDrawable(
					R.drawable.hop_huanjing);
			Drawable physicalcenter2 = mContext.getResources().getDrawable(
					R.drawable.hop_liucheng);
			Drawable physicalcenter3 = mContext.getResources().getDrawable(
					R.drawable.exa_gexing);
			Drawable physicalcenter4 = mContext.getResources().getDrawable(
					R.drawable.hop_yuyue);
			Drawable physicalcenter5 = mContext.getResources().getDrawable(
					R.drawable.hop_fuwu);
			// setCompoundDrawables draws with the bounds a drawable already has, so each icon is
			// given its minimum size here; without bounds it would not appear.
			physicalcenter1.setBounds(0, 0,
					physicalcenter1.getMinimumWidth(),
					physicalcenter1.getMinimumHeight());
			physicalcenter2.setBounds(0, 0,
					physicalcenter2.getMinimumWidth(),
					physicalcenter2.getMinimumHeight());
			physicalcenter3.setBounds(0, 0,
					physicalcenter3.getMinimumWidth(),
					physicalcenter3.getMinimumHeight());
			physicalcenter4.setBounds(0, 0,
					physicalcenter4.getMinimumWidth(),
					physicalcenter4.getMinimumHeight());
			physicalcenter5.setBounds(0, 0,
					physicalcenter5.getMinimumWidth(),
					physicalcenter5.getMinimumHeight());
			viewHodler.tv_doctor_zhuanye.setCompoundDrawables(physicalcenter1,
					null, null, null);
			viewHodler.tv_doctor_yide.setCompoundDrawables(physicalcenter2,
					null, null, null);
			viewHodler.tv_doctor_fuwu.setCompoundDrawables(physicalcenter3,
					null, null, null);
			viewHodler.tv_doctor_yuyue.setCompoundDrawables(physicalcenter4,
					null, null, null);
			viewHodler.tv_doctor_yiliao.setCompoundDrawables(physicalcenter5,
					null, null, null);
		}

		// Rewritten on every bind, because a reused row moves to a new position.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the position stored at bind time, so the extra is the bean this row shows
				// now.
				int p = (Integer) v.getTag(R.id.tag_first);
				Intent inte = new Intent(mContext, ExamActivity.class);
				// putExtra accepts the bean only because its type fits one of Intent's overloads,
				// such as Serializable or Parcelable.
				inte.putExtra("citem", list.get(p));
				mContext.startActivity(inte);
			}
		});
		return convertView;
	}

	/**
	 * Holds the eleven views found at inflation so that rebinding skips findViewById; one instance
	 * lives in each row's default tag.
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
