/*
 * Shows comment replies as rows of act_diss_content, one row per CommentReplyBean in the list
 * passed to the constructor. Rows are reused through a ViewHolder kept as the view's single tag.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.bean.CommentReplyBean;

import java.util.ArrayList;
import java.util.List;

public class DissBackAdapter extends BaseAdapter{
	private Context mContext;
	private List<CommentReplyBean> commentReplyBeans=new ArrayList<CommentReplyBean>();

	
	
	
	public DissBackAdapter(Context mContext,
			List<CommentReplyBean> commentReplyBeans) {
		super();
		this.mContext = mContext;
		// The caller's list is kept by reference, so later changes to it show after
		// notifyDataSetChanged.
		this.commentReplyBeans = commentReplyBeans;
	}




	@Override
	public int getCount() {
		return commentReplyBeans.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the reply bean itself, so callers can read the clicked reply directly.
		return commentReplyBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_diss_content, null);
			
			viewHolder.tv_user_name=(TextView)convertView.findViewById(R.id.tv_user_name);
			viewHolder.tv_diss_content=(TextView)convertView.findViewById(R.id.tv_diss_content);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		CommentReplyBean commentReplyBean = commentReplyBeans.get(position);
		// The nickname is followed by " : ", and the content below is indented with leading
		// spaces.
		viewHolder.tv_user_name.setText(commentReplyBean.userNickname+" : ");
		viewHolder.tv_diss_content.setText("        "+commentReplyBean.content);
		return convertView;
	}
	class ViewHolder{
		TextView  tv_user_name;
		TextView tv_diss_content;
	}
}
