/*
 * Binds a list of courseMessage records to rows inflated from act_course_item, creating each row's
 * views once and caching them in a ViewHolder stored under tag key R.id.tag_second. On each bind,
 * getView loads the picture through ImageLoader or sets a placeholder, picks the title, turns the
 * grade into stars and writes five labelled sub-scores. The row's current position goes under a
 * second key, R.id.tag_first, and the click listener reads it back to open CourseDetailActivity
 * with that record. The constructor keeps the caller's list reference, so the adapter reads
 * whatever that list holds at bind time.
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
import com.bm.ghospital.activity.CourseDetailActivity;
import com.bm.ghospital.bean.courseMessage;
import com.bm.ghospital.utils.CommentUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Replaced by the constructor's argument, so a null argument makes getCount throw
	 * NullPointerException.
	 */
	private List<courseMessage> list=new ArrayList<courseMessage>();
	
	public CourseAdapter(Context mContext, List<courseMessage> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}




	@Override
	public int getCount() {
		// Every other method indexes list by a position in the range 0 to getCount() - 1.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
		
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a row's id changes when the list is reordered.
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_course_item, null);
			viewHolder.iv_coures_picture=(ImageView)convertView.findViewById(R.id.iv_coures_picture);
			viewHolder.tv_coures_name=(TextView)convertView.findViewById(R.id.tv_coures_name);
			viewHolder.tv_coures_diss=(TextView)convertView.findViewById(R.id.tv_coures_diss);
			viewHolder.rb_coures_app=(RatingBar)convertView.findViewById(R.id.rb_coures_app);
			viewHolder.tv_coures_grade=(TextView)convertView.findViewById(R.id.tv_coures_grade);
			viewHolder.tv_coures_shuiping=(TextView)convertView.findViewById(R.id.tv_coures_shuiping);
			viewHolder.tv_coures_huanjing=(TextView)convertView.findViewById(R.id.tv_coures_huanjing);
			viewHolder.tv_coures_yingshi=(TextView)convertView.findViewById(R.id.tv_coures_yingshi);
			viewHolder.tv_coures_fuwu=(TextView)convertView.findViewById(R.id.tv_coures_fuwu);
			viewHolder.tv_coures_chuanwei=(TextView)convertView.findViewById(R.id.tv_coures_chuanwei);
			viewHolder.tv_hop_name=(TextView)convertView.findViewById(R.id.tv_hop_name);
			// Two separate tag keys let one view carry both the holder and the position set below.
			convertView.setTag(R.id.tag_second,viewHolder);
		}
		else{
			viewHolder=(ViewHolder) convertView.getTag(R.id.tag_second);
		}
		
		// A null or empty picture falls back to nopic; setting the image in both branches keeps a
		// recycled row from showing another record's picture.
		if (!TextUtils.isEmpty(list.get(position).picture)) {
			String picUrl = list.get(position).picture;
			ImageLoader.getInstance().displayImage(picUrl, viewHolder.iv_coures_picture, CommentUtils.getSpecialOptions(), null);
		} else {
			viewHolder.iv_coures_picture.setImageResource(R.drawable.nopic);
		}
		 // With no name, the title becomes departmentName and the hospital line shows
		 // hospitalName; otherwise the hospital line is hidden. Visibility is set in both branches
		 // because a recycled row keeps its last state.
		 if (TextUtils.isEmpty(list.get(position).name)) {
			 viewHolder.tv_hop_name.setVisibility(View.VISIBLE);
			 viewHolder.tv_coures_name.setText(list.get(position).departmentName);
			 viewHolder.tv_hop_name.setText(list.get(position).hospitalName);
		}
		 else{
			 viewHolder.tv_hop_name.setVisibility(View.GONE);
			 viewHolder.tv_coures_name.setText(list.get(position).name);
		 }
		 // Appending "" makes a String, since TextView.setText(int) would treat a number as a
		 // resource id.
		 viewHolder.tv_coures_diss.setText(list.get(position).commentNum+"");
		 // An empty gradeSum shows no stars. Non-numeric text makes parseFloat throw
		 // NumberFormatException. For example, "8.6" gives 4.3 stars.
		 if (!TextUtils.isEmpty(list.get(position).gradeSum)) {
			 // grade is on a 10-point scale, the rating bar shows 5 stars
			 viewHolder.rb_coures_app.setRating(Float.parseFloat(list.get(position).gradeSum)/2);
		} else {
			 // The explicit reset keeps a recycled row from keeping the previous record's stars.
			 viewHolder.rb_coures_app.setRating(0);
		}
		// The raw grade text, such as "8.6", is shown beside the stars.
		viewHolder.tv_coures_grade.setText(list.get(position).gradeSum);
		// The five sub-scores departmentItem1 to departmentItem5 are each appended to their fixed
		// label, in that order.
		viewHolder.tv_coures_shuiping.setText("资源"+list.get(position).departmentItem1);
		viewHolder.tv_coures_huanjing.setText("环境"+list.get(position).departmentItem2);
		viewHolder.tv_coures_yingshi.setText("隐私"+list.get(position).departmentItem3);
		viewHolder.tv_coures_fuwu.setText("服务"+list.get(position).departmentItem4);
		viewHolder.tv_coures_chuanwei.setText("床位"+list.get(position).departmentItem5);
		
		
		// Re-tagged on every bind because a recycled view still holds the position it last showed.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time from the tag, not captured, so it always
				// matches the row's latest bind.
				int p=(Integer) v.getTag(R.id.tag_first);
				Intent mIntent=new Intent();
				mIntent.setClass(mContext, CourseDetailActivity.class);
				// putExtra accepts this only because courseMessage is Serializable or Parcelable,
				// and CourseDetailActivity reads it under the key "item".
				mIntent.putExtra("item", list.get(p));
				mContext.startActivity(mIntent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the child views found once per inflated row, so later binds skip findViewById.
	 */
	class ViewHolder{
		ImageView iv_coures_picture;
		TextView tv_coures_name;
		RatingBar rb_coures_app;
		TextView tv_coures_diss,tv_coures_grade;
		TextView tv_coures_shuiping,tv_coures_huanjing,tv_coures_yingshi,tv_coures_fuwu,tv_coures_chuanwei;
        TextView tv_hop_name;
        }
}
