/*
 * Binds a list of rating comments to rows that show the author, time, score, like count, five
 * sub-scores and a reply list that can be expanded, and sends likes, replies and reply-list loads
 * over the network. Each comment's replies are kept in a map keyed by comment id, and the nested
 * DissBackAdapter is given that same list, so network results are written into it in place and
 * then shown by calling notifyDataSetChanged. The reply flow casts the context to DissActivity for
 * its input bar, so the adapter must be created with that activity. The constructor's from value
 * is sent as objectType in every request and also picks the labels and icons for the sub-scores.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.DissActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.CommentListBean;
import com.bm.ghospital.bean.CommentReplyBean;
import com.bm.ghospital.bean.DissContent;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.DigUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.NetPictureUtils;
import com.bm.ghospital.utils.StringUtil;
import com.bm.ghospital.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DissAdapter extends BaseAdapter {
	/**
	 * Used for inflating, resources, toasts and dialogs, and cast to DissActivity when the reply
	 * bar is used.
	 */
	private Context mContext;
	/**
	 * The rows of the list, held by reference, so changes to agree, praise, replyNum and show here
	 * show up in the caller's list.
	 */
	List<CommentListBean> commentListBeans ;
	//每条评论各自的回复列表，以评论id为键
	HashMap<String, List<CommentReplyBean>> commentReplyBeans = new HashMap<String, List<CommentReplyBean>>();
	/**
	 * Filled in when a reply button is tapped; both the send handler and the reply-success handler
	 * read it later.
	 */
	private EditText et_reply_content;
	/**
	 * Set again on each getView call, and read by the rest of that call, including the sub-score
	 * switch at the end.
	 */
	private CommentListBean commentListBean ;
	List<DissContent> list;
	/**
	 * The object type code: 0 hospital, 1 department, 2 doctor, 3 checkup centre. It chooses the
	 * switch branch in getView and is sent as objectType.
	 */
	private int from;
	
	public DissAdapter(Context mContext, List<CommentListBean> commentListBeans, int  from) {
		this.mContext = mContext;
		this.commentListBeans = commentListBeans;
		this.from = from;
	}
	
	/**
	 * Creates the list the first time and returns the same list object after that, so a
	 * DissBackAdapter built from it keeps seeing later clear/addAll changes.
	 */
	private List<CommentReplyBean> replies(String commentId) {
		if (!commentReplyBeans.containsKey(commentId)) {
			commentReplyBeans.put(commentId, new ArrayList<CommentReplyBean>());
		}
		return commentReplyBeans.get(commentId);
	}
	
	@Override
	public int getCount() {
		
		return commentListBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return commentListBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when rows are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Standard view-holder recycling: the views are looked up once, stored in the tag and
		// reused on later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			convertView = layoutInflater.inflate(R.layout.act_diss_item, null);
			holder.iv_net_image = (ImageView) convertView.findViewById(R.id.iv_net_image);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_diss_time = (TextView) convertView.findViewById(R.id.tv_diss_time);
			holder.rb_hop_app = (RatingBar) convertView.findViewById(R.id.rb_hop_app);
			holder.tv_rating_size = (TextView) convertView.findViewById(R.id.tv_rating_size);
			holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.tv_zan_count = (TextView) convertView.findViewById(R.id.tv_zan_count);
			holder.tv_diss_count = (TextView) convertView.findViewById(R.id.tv_diss_count);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			holder.lv_diss_content = (MyListView) convertView.findViewById(R.id.lv_diss_content);
			holder.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
			holder.tv_objectItem1 = (TextView) convertView.findViewById(R.id.tv_objectItem1);
			holder.tv_objectItem2 = (TextView) convertView.findViewById(R.id.tv_objectItem2);
			holder.tv_objectItem3 = (TextView) convertView.findViewById(R.id.tv_objectItem3);
			holder.tv_objectItem4 = (TextView) convertView.findViewById(R.id.tv_objectItem4);
			holder.tv_objectItem5 = (TextView) convertView.findViewById(R.id.tv_objectItem5);
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		//如果显示
		if (!commentListBeans.get(position).show) {
			holder.lv_diss_content.setVisibility(View.GONE);
		}else {
			holder.lv_diss_content.setVisibility(View.VISIBLE);
			holder.lv_diss_content.setAdapter(new DissBackAdapter(mContext, replies(commentListBeans.get(position).id)));
		}
		commentListBean = commentListBeans.get(position);
		//判断是否赞
		if (commentListBean.agree == 0) {
			holder.iv_zan.setImageResource(R.drawable.zan);
		} else if (commentListBean.agree == 1) {
			holder.iv_zan.setImageResource(R.drawable.yizan);
		}
		
		
		// With an empty head URL a placeholder is shown; otherwise the image is loaded and, when
		// loading completes, replaced with a round copy.
		if (TextUtils.isEmpty(commentListBean.head)) {
			holder.iv_net_image.setImageResource(R.drawable.person);
		}else {
			ImageLoader.getInstance().displayImage(commentListBean.head, holder.iv_net_image, CommentUtils.getSpecialOptions(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap(NetPictureUtils.toRoundBitmap(loadedImage));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		
		//如果是手机号，只显示前三位和最后四位
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		// The regex matches 11 digits that start with 1 followed by 3, 4, 5, 7 or 8. The prefix
		// expression reduces to the first three characters, so "13912345678" becomes "139" +
		// "****" + "5678" = "139****5678".
		if (!commentListBean.userNickname.matches(telRegex)) {
			holder.tv_user_name.setText(commentListBean.userNickname);
		}else {
			String maskedNickname = commentListBean.userNickname.substring(0, commentListBean.userNickname.length() - commentListBean.userNickname.substring(3).length()) + "****" + commentListBean.userNickname.substring(7);
			holder.tv_user_name.setText(maskedNickname);
		}
		if (TextUtils.isEmpty(commentListBean.createTime)) {
			holder.tv_diss_time.setText("");
		}else {
			// createTime must hold a whole number, because Long.parseLong throws on other text.
			// StringUtil.getStringDate formats it.
			holder.tv_diss_time.setText(StringUtil.getStringDate(Long.parseLong(commentListBean.createTime)));
		}
		if (TextUtils.isEmpty(commentListBean.gradeNum)) {
			holder.rb_hop_app.setRating(0);
		}else {
			// gradeNum is halved for the stars, so "8" shows 4 stars, while tv_rating_size shows
			// the raw "8". Text that is not a number makes parseFloat throw.
			holder.rb_hop_app.setRating(Float.parseFloat(commentListBean.gradeNum)/2);
		}
		holder.tv_rating_size.setText(commentListBean.gradeNum);
		holder.tv_comment_content.setText(commentListBean.content);
		holder.tv_zan_count.setText(commentListBean.praise);
		holder.tv_diss_count.setText(commentListBean.replyNum + "");
		
		//点赞点击事件
		holder.ll_zan.setTag(position);
		// The position is stored in the view's tag, so the click reads the row the view is bound
		// to now and not the one bound when the listener was made.
		holder.ll_zan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in user only the login prompt appears and nothing is sent.
				if (GHApplication.user == null) {
					DigUtils.DialogToast(mContext, "您还未登录不能点赞,是否现在登录?", "登录", "稍后");
					return;
				}
				int p = (Integer) v.getTag();
				Logger.e("点击了", p + "");
				// praise has to be an integer string; otherwise parseInt throws before anything is
				// sent.
				int praise = Integer.parseInt(commentListBeans.get(p).praise);
				//如果没点赞的情况
				if (commentListBeans.get(p).agree == 0) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("commentId", commentListBeans.get(p).id);
					param.put("objectType", from + "");
					param.put("actionType", "1");
					param.put("userId", GHApplication.user.userId);
					Logger.e("from", from + "");
					// actionType 1 adds a like. The response listener does nothing, so the local
					// state below is flipped right after the request is started and is not rolled
					// back if the request fails.
					ServiceHttp sh = new ServiceHttp(mContext,Urls.DIANZAN, param, new Response.Listener<BaseData>() {

						@Override
						public void onResponse(BaseData arg0) {
							
						}
						
					});
					sh.getData();
					commentListBeans.get(p).agree = 1;
					praise ++;
					
					
				} 
				//如果点过赞
				else if (commentListBeans.get(p).agree == 1) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("commentId", commentListBeans.get(p).id);
					param.put("objectType", from + "");
					param.put("actionType", "0");
					param.put("userId", GHApplication.user.userId);
					Logger.e("from", from + "");
					ServiceHttp sh = new ServiceHttp(mContext,Urls.DIANZAN, param, new Response.Listener<BaseData>() {

						@Override
						public void onResponse(BaseData arg0) {
							
						}
						
					});
					sh.getData();
					
					commentListBeans.get(p).agree = 0;
					praise--;
				}
				// Written back as a string because tv_zan_count shows the praise text directly. If
				// agree was neither 0 nor 1, the value is unchanged.
				commentListBeans.get(p).praise = praise + "";
				notifyDataSetChanged();
			}
		});
		
		//评论评论点击事件
		holder.tv_diss_count.setTag(position);
		// A final copy of the holder for the anonymous listeners. It points to the holder of the
		// view that was bound when the listener was set.
		final ViewHolder holder2 = holder;
		holder.tv_diss_count.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int p = (Integer) v.getTag();
				Log.w("000", p + "000");
				CommentListBean commentListBean = commentListBeans.get(p);
				int replyNum = commentListBean.replyNum;
				
				// Comments with no replies ignore the tap and are never expanded.
				if (replyNum == 0) {
					
				}else {
					// On expanding, the cached replies are emptied and a progress dialog is shown
					// until getCommentReplyList calls back. On collapsing, no request is made and
					// the cache is kept.
					if (!commentListBean.show) {
						replies(commentListBean.id).clear();
						DialogUtils.showProgressDialog("正在加载", mContext);
						holder2.lv_diss_content.setAdapter(new DissBackAdapter(mContext, replies(commentListBean.id)));
						holder2.lv_diss_content.setSelection(replies(commentListBean.id).size() - 1);
						getCommentReplyList(commentListBeans.get(p).id);
					}
					// The flag is flipped before the load finishes. getView then shows the
					// still-empty list, and errorListener sets it back to false if the load fails.
					commentListBean.show = !commentListBean.show;
					notifyDataSetChanged();
				}
				
			}
		});
		
		//回复点击事件
		holder.tv_reply.setTag(position);
		holder.tv_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("reply", "回复按钮点击");
				if (GHApplication.user == null) {
					DigUtils.DialogToast(mContext, "您还未登录不能回复,是否现在登录?", "登录", "稍后");
				} else {
					// The position is captured here and reaches commentReplyRequest and its
					// success listener, which index commentListBeans with it later.
					final int position = (Integer) v.getTag();
					CommentListBean bean = commentListBeans.get(position);
					final String commentId = bean.id;
					((DissActivity)mContext).showReplyView();
						//弹出键盘
						InputMethodManager imm = (InputMethodManager) holder2
								.tv_reply
								.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// toggleSoftInput shows the keyboard when it is hidden. The EditText gets
						// focus next so that typing goes into the reply field.
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					et_reply_content = ((DissActivity)mContext).getReplyContentET();
						et_reply_content.requestFocus();
						et_reply_content.setFocusable(true);
						et_reply_content
								.setFocusableInTouchMode(true);
						TextView bt_reply_send = ((DissActivity)mContext).getSendBT();
						// The send listener is set again on each reply tap, so a send always goes
						// to the comment whose reply button was tapped last.
						bt_reply_send.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.e("send", "发送按钮点击");
								String replyContent = et_reply_content
										.getText().toString();
								// A reply is sent only when it is not empty and at most 200
								// characters long. Otherwise a toast explains why and nothing is
								// sent.
								if (!TextUtils.isEmpty(replyContent)) {
									//判断输入长度是否超过200
									if (replyContent.length() > 200) {
										Toast.makeText(mContext, "回复字数不能超过200……", Toast.LENGTH_SHORT).show();
									} else {
										commentReplyRequest(commentId,replyContent,GHApplication.user.userId,position);
									}
								} else {
									Toast.makeText(mContext, "回复内容不能为空", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
			}
			
		});
		
		
		Log.e("from", from + "");
		// These values are read from the commentListBean field, which is why the field has to be
		// set earlier in this getView call.
		String objectItem1 = commentListBean.objectItem1;
		String objectItem2 =commentListBean.objectItem2;
		String objectItem3 = commentListBean.objectItem3;
		String objectItem4 = commentListBean.objectItem4;
		String objectItem5 = commentListBean.objectItem5;
		//进行分类显示在评价项属性上
		switch (from) {
		case 0://医院
			holder.tv_objectItem1.setText("环境 " + objectItem1);
			holder.tv_objectItem2.setText("流程 " + objectItem2);
			holder.tv_objectItem3.setText("收费 " + objectItem3);
			holder.tv_objectItem4.setText("设施 " + objectItem4);
			holder.tv_objectItem5.setText("布局 " + objectItem5);
			Drawable environment = mContext.getResources().getDrawable(R.drawable.hop_huanjing);
			Drawable process = mContext.getResources().getDrawable(R.drawable.hop_liucheng);
			Drawable charge = mContext.getResources().getDrawable(R.drawable.hop_jiage);
			Drawable equipment = mContext.getResources().getDrawable(R.drawable.hop_sheshi);
			Drawable layout = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			
			// setCompoundDrawables only draws drawables that already have bounds, so each icon
			// gets bounds equal to its minimum size first.
			environment.setBounds(0,0,environment.getMinimumWidth(),environment.getMinimumHeight());
			process.setBounds(0,0,process.getMinimumWidth(),process.getMinimumHeight());
			charge.setBounds(0,0,charge.getMinimumWidth(),charge.getMinimumHeight());
			equipment.setBounds(0,0,equipment.getMinimumWidth(),equipment.getMinimumHeight());
			layout.setBounds(0,0,layout.getMinimumWidth(),layout.getMinimumHeight());
			
			holder.tv_objectItem1.setCompoundDrawables(environment, null, null, null);
			holder.tv_objectItem2.setCompoundDrawables(process, null, null, null);
			holder.tv_objectItem3.setCompoundDrawables(charge, null, null, null);
			holder.tv_objectItem4.setCompoundDrawables(equipment, null, null, null);
			holder.tv_objectItem5.setCompoundDrawables(layout, null, null, null);
			
			break;
		case 1://科室
			holder.tv_objectItem1.setText("资源 " + objectItem1);
			holder.tv_objectItem2.setText("环境 " + objectItem2);
			holder.tv_objectItem3.setText("隐私 " + objectItem3);
			holder.tv_objectItem4.setText("服务 " + objectItem4);
			holder.tv_objectItem5.setText("床位 " + objectItem5);
			// The resource and professional icons in cases 1 and 2 share one drawable, and several
			// other icons are reused between cases.
			Drawable resource = mContext.getResources().getDrawable(R.drawable.hop_shuipinhg);
			Drawable environment2 = mContext.getResources().getDrawable(R.drawable.hop_huanjing);
			Drawable privacy = mContext.getResources().getDrawable(R.drawable.hop_yingshi);
			Drawable service2 = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			Drawable bed = mContext.getResources().getDrawable(R.drawable.hop_chuangwei);
			
			resource.setBounds(0,0,resource.getMinimumWidth(),resource.getMinimumHeight());
			environment2.setBounds(0,0,environment2.getMinimumWidth(),environment2.getMinimumHeight());
			privacy.setBounds(0,0,privacy.getMinimumWidth(),privacy.getMinimumHeight());
			service2.setBounds(0,0,service2.getMinimumWidth(),service2.getMinimumHeight());
			bed.setBounds(0,0,bed.getMinimumWidth(),bed.getMinimumHeight());
			
			holder.tv_objectItem1.setCompoundDrawables(resource, null, null, null);
			holder.tv_objectItem2.setCompoundDrawables(environment2, null, null, null);
			holder.tv_objectItem3.setCompoundDrawables(privacy, null, null, null);
			holder.tv_objectItem4.setCompoundDrawables(service2, null, null, null);
			holder.tv_objectItem5.setCompoundDrawables(bed, null, null, null);
			break;
		case 2://医生
			holder.tv_objectItem1.setText("专业 " + objectItem1);
			holder.tv_objectItem2.setText("规范 " + objectItem2);
			holder.tv_objectItem3.setText("服务 " + objectItem3);
			holder.tv_objectItem4.setText("预约 " + objectItem4);
			holder.tv_objectItem5.setText("用药 " + objectItem5);
			Drawable professional = mContext.getResources().getDrawable(R.drawable.hop_shuipinhg);
			Drawable norms = mContext.getResources().getDrawable(R.drawable.hop_yide);
			Drawable service3 = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			Drawable reservation = mContext.getResources().getDrawable(R.drawable.hop_yuyue);
			Drawable medication = mContext.getResources().getDrawable(R.drawable.guoduyiliao);
			
			professional.setBounds(0,0,professional.getMinimumWidth(),professional.getMinimumHeight());
			norms.setBounds(0,0,norms.getMinimumWidth(),norms.getMinimumHeight());
			service3.setBounds(0,0,service3.getMinimumWidth(),service3.getMinimumHeight());
			reservation.setBounds(0,0,reservation.getMinimumWidth(),reservation.getMinimumHeight());
			medication.setBounds(0,0,medication.getMinimumWidth(),medication.getMinimumHeight());
			
			holder.tv_objectItem1.setCompoundDrawables(professional, null, null, null);
			holder.tv_objectItem2.setCompoundDrawables(norms, null, null, null);
			holder.tv_objectItem3.setCompoundDrawables(service3, null, null, null);
			holder.tv_objectItem4.setCompoundDrawables(reservation, null, null, null);
			holder.tv_objectItem5.setCompoundDrawables(medication, null, null, null);
			break;
		case 3://体检中心
			holder.tv_objectItem1.setText("环境 " + objectItem1);
			holder.tv_objectItem2.setText("流程 " + objectItem2);
			holder.tv_objectItem3.setText("个性 " + objectItem3);
			holder.tv_objectItem4.setText("解读 " + objectItem4);
			holder.tv_objectItem5.setText("服务 " + objectItem5);
			Drawable environment3 = mContext.getResources().getDrawable(R.drawable.hop_huanjing);
			Drawable flow2 = mContext.getResources().getDrawable(R.drawable.hop_liucheng);
			Drawable individuation = mContext.getResources().getDrawable(R.drawable.exa_gexing);
			Drawable interpretation = mContext.getResources().getDrawable(R.drawable.hop_yuyue);
			Drawable service4 = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			
			environment3.setBounds(0,0,environment3.getMinimumWidth(),environment3.getMinimumHeight());
			flow2.setBounds(0,0,flow2.getMinimumWidth(),flow2.getMinimumHeight());
			individuation.setBounds(0,0,individuation.getMinimumWidth(),individuation.getMinimumHeight());
			interpretation.setBounds(0,0,interpretation.getMinimumWidth(),interpretation.getMinimumHeight());
			service4.setBounds(0,0,service4.getMinimumWidth(),service4.getMinimumHeight());
			
			holder.tv_objectItem1.setCompoundDrawables(environment3, null, null, null);
			holder.tv_objectItem2.setCompoundDrawables(flow2, null, null, null);
			holder.tv_objectItem3.setCompoundDrawables(individuation, null, null, null);
			holder.tv_objectItem4.setCompoundDrawables(interpretation, null, null, null);
			holder.tv_objectItem5.setCompoundDrawables(service4, null, null, null);
			break;
			default:
				break;
		}
		
		
		return convertView;
	}
	
	/**
	 * Shows a progress dialog, hides the reply bar right away and posts the reply. Only the
	 * success path refreshes the count and the replies; the error path just closes the dialog.
	 */
	private void commentReplyRequest(String commentId,String replyContent,String userId,int position) {
		DialogUtils.showProgressDialog("正在加载", mContext);
		Log.e("request", "进去请求");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("commentId", commentId);
		param.put("userId", userId);
		param.put("content", replyContent);
		param.put("objectType", from + "");//每个页面都不一样，0：医院，1：科室，2：医生，3：体检

		((DissActivity) mContext).hideReplyView();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				mContext);
		request.HttpVolleyRequestPost(Urls.GET_COMMENT_REPLY_REQUEST, param,
				BaseData.class, null, commentReplysuccessListener(position), commentReplyerrorListener());
	}
	/**
	 * Runs only after the server accepts the reply. It closes the dialog, hides the keyboard using
	 * the stored EditText's window token, clears the input, raises replyNum by one and reloads the
	 * reply list.
	 */
	private Response.Listener<BaseData> commentReplysuccessListener(final int position) {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);   
				if (imm.isActive()) {   
					imm.hideSoftInputFromWindow(et_reply_content.getWindowToken() , 0);
				}
				et_reply_content.setText("");
				//服务器收下后才增加一个评论回复
				int count = commentListBeans.get(position).replyNum + 1;
				// The same object is removed and put back at the same index, so the list's order
				// and size stay the same. For example, replyNum 2 becomes 3 at that position.
				CommentListBean comment = commentListBeans.get(position);
				comment.replyNum = count;
				commentListBeans.remove(position);
				commentListBeans.add(position, comment);
				//刷新页面
				notifyDataSetChanged();
				((DissActivity)mContext).hideReplyView();
				
				// Reloads the replies so the new one appears. Its listener closes the dialog again
				// and replaces the cached list for that comment.
				getCommentReplyList(commentListBeans.get(position).id);
			}
		};
	}
	/**
	 * Only closes the progress dialog. The reply bar is already hidden and the typed text is left
	 * in the field.
	 */
	private Response.ErrorListener commentReplyerrorListener() {
		return new Response.ErrorListener() {
			/**
			 * 这里返回错误
			 */
			@Override
			public void onErrorResponse(VolleyError arg0) {
				DialogUtils.cancleProgressDialog();
			}
		};
	}
	/**
	 * Posts commentId and objectType and passes CommentReplyBean.class to HttpVolleyRequestPost
	 * next to BaseData.class. The results go to listeners tied to this comment id.
	 */
	private void getCommentReplyList(String commentId) {
		

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("commentId", commentId);
		Logger.e("commentId", commentId + "测试");
		param.put("objectType", from + "");//每个页面都不一样，0：医院，1：科室，2：医生，3：体检
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				mContext);
		request.HttpVolleyRequestPost(Urls.GET_COMMENT_REPLY_LIST, param,
				BaseData.class, CommentReplyBean.class,
				successListener(commentId), errorListener(commentId));
	}
	
	private Response.Listener<BaseData> successListener(final String commentId) {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// A response without data or result only closes the dialog and leaves the cached
				// replies as they were.
				if (response.data == null || response.data.result == null) {
					
				} else {
					Log.i("***************", response.data.result.toString());

					// The cached list is replaced in place and not swapped for a new list, so any
					// DissBackAdapter already holding it shows the new replies after
					// notifyDataSetChanged.
					replies(commentId).clear();
					replies(commentId).addAll(response.data.result);
					notifyDataSetChanged();
				}

			}
		};
	}
	
	private Response.ErrorListener errorListener(final String commentId) {
		return new Response.ErrorListener() {
			/**
			 * 这里返回错误，收起该评论的回复列表
			 */
			@Override
			public void onErrorResponse(VolleyError arg0) {
				DialogUtils.cancleProgressDialog();
				// Collapses only the rows whose id equals the failed comment id and keeps every
				// other row's show flag, so the empty reply list is hidden again.
				for (CommentListBean bean : commentListBeans) {
					bean.show = commentId.equals(bean.id) ? false : bean.show;
				}
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Holds the views of one row so that recycled rows skip the findViewById lookups. It is stored
	 * as the row view's tag.
	 */
	class ViewHolder {
		TextView tv_user_name;
		ImageView iv_net_image;
		TextView tv_diss_time;
		RatingBar rb_hop_app;
		TextView tv_rating_size;
		TextView tv_comment_content;
		TextView tv_zan_count;
		TextView tv_diss_count;
		LinearLayout ll_depart_name;
		LinearLayout ll_hop_name;
		TextView tv_reply;
		ImageView iv_zan;
		MyListView lv_diss_content;
		LinearLayout ll_zan;
		
		TextView tv_objectItem1;
		TextView tv_objectItem2;
		TextView tv_objectItem3;
		TextView tv_objectItem4;
		TextView tv_objectItem5;
	}
}
