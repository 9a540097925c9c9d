/*
 * Renders a list of scored comments, each about a hospital, department, doctor or physical-exam
 * center chosen by objectType, and lets each row expand an inline list of replies fetched from the
 * server. getView builds a fresh row on every call, fills the title, five score items and an image
 * by type, and wires two clicks: the whole row opens the matching detail screen, and the reply
 * count toggles the reply list. Replies are cached per comment id in one map whose lists are
 * shared by reference with the inline adapters, so the network listeners refresh a row by changing
 * its list and calling notifyDataSetChanged. Each comment's show flag lives on the bean itself and
 * decides on every rebuild whether its inline list is visible.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.CourseDetailActivity;
import com.bm.ghospital.activity.DoctorDetailActivity;
import com.bm.ghospital.activity.ExamActivity;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.CommentReplyBean;
import com.bm.ghospital.bean.MyCommentBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.bm.ghospital.utils.StringUtil;
import com.bm.ghospital.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论列表adapter
 * 
 */
public class CommentAdapter extends BaseAdapter {
	/**
	 * Used for inflation, resources, the progress dialog, the HTTP request and starting detail
	 * activities; starting activities without FLAG_ACTIVITY_NEW_TASK needs an Activity context.
	 */
	private Context mContext;
	/**
	 * Backing data, held by reference: the adapter changes each bean's show and tag flags in
	 * place, and callers that change the list must call notifyDataSetChanged.
	 */
	private List<MyCommentBean> list;
	private ListView mListView;
	/**
	 * Holds only the inline adapter built most recently, since each expanded row and each expand
	 * click overwrites it; every row keeps its own adapter through its list view.
	 */
	private DissBackAdapter dissBackAdapter;
	/**
	 * Each comment's replies under its id, so that every expanded row's DissBackAdapter is built
	 * over the replies of its own comment.
	 */
	private HashMap<String, List<CommentReplyBean>> commentReplyBeans = new HashMap<String, List<CommentReplyBean>>();

	public CommentAdapter(Context mContext, List<MyCommentBean> list,
			ListView listView) {
		this.mContext = mContext;
		this.list = list;
		this.mListView = listView;
	}

	/**
	 * Returns the reply list for a comment id, creating and storing an empty one on first use. The
	 * same instance comes back on every later call, which lets an adapter built earlier see the
	 * replies added when the response arrives; putting a new list in the map would leave that
	 * adapter on the old one.
	 */
	private List<CommentReplyBean> replies(String commentId) {
		if (!commentReplyBeans.containsKey(commentId)) {
			commentReplyBeans.put(commentId, new ArrayList<CommentReplyBean>());
		}
		return commentReplyBeans.get(commentId);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCommentBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so nothing carries over
		// between rows and every view below is set only for this position.
		View view = View.inflate(mContext, R.layout.comment_list_item, null);
		final ViewHodler viewHodler = new ViewHodler();
		viewHodler.iv_net_image = (ImageView) view
				.findViewById(R.id.iv_net_image);
		viewHodler.tv_user_name = (TextView) view
				.findViewById(R.id.tv_user_name);
		viewHodler.tv_hop_name = (TextView) view.findViewById(R.id.tv_hop_name);
		viewHodler.tv_diss_time = (TextView) view
				.findViewById(R.id.tv_diss_time);
		viewHodler.tv_rating_size = (TextView) view
				.findViewById(R.id.tv_rating_size);
		viewHodler.tv_comment_content = (TextView) view
				.findViewById(R.id.tv_comment_content);
		viewHodler.tv_content_count = (TextView) view
				.findViewById(R.id.tv_content_count);
		viewHodler.lv_diss_content = (MyListView) view
				.findViewById(R.id.lv_diss_content);
		viewHodler.rb_hop_app = (RatingBar) view.findViewById(R.id.rb_hop_app);
		viewHodler.tv_objectItem1 = (TextView) view
				.findViewById(R.id.tv_objectItem1);
		viewHodler.tv_objectItem2 = (TextView) view
				.findViewById(R.id.tv_objectItem2);
		viewHodler.tv_objectItem3 = (TextView) view
				.findViewById(R.id.tv_objectItem3);
		viewHodler.tv_objectItem4 = (TextView) view
				.findViewById(R.id.tv_objectItem4);
		viewHodler.tv_objectItem5 = (TextView) view
				.findViewById(R.id.tv_objectItem5);
		viewHodler.item_left = (RelativeLayout) view
				.findViewById(R.id.item_left);
		viewHodler.ll_hop_name = (LinearLayout) view
				.findViewById(R.id.ll_hop_name);
		viewHodler.ll_depart_name = (LinearLayout) view
				.findViewById(R.id.ll_depart_name);
		viewHodler.tv_depart_name = (TextView) view
				.findViewById(R.id.tv_depart_name);

		view.setTag(viewHodler);

		// Visibility follows the bean's show flag on every rebuild, so flipping show and calling
		// notifyDataSetChanged is how a row expands or collapses.
		if (!list.get(position).show) {
			viewHodler.lv_diss_content.setVisibility(View.GONE);
		} else {
			viewHodler.lv_diss_content.setVisibility(View.VISIBLE);
			// Wraps the cached list for this comment; it may still be empty while the reply
			// request is pending and is refilled in place when it answers.
			dissBackAdapter = new DissBackAdapter(mContext, replies(list.get(position).id));
			viewHodler.lv_diss_content.setAdapter(dissBackAdapter);
			viewHodler.lv_diss_content.setSelection(replies(list.get(position).id).size()-1);
		}

		// A non-empty createTime must be a decimal number string, because Long.parseLong throws
		// NumberFormatException otherwise; an empty or null value leaves the time text as
		// inflated.
		if (!TextUtils.isEmpty(list.get(position).createTime)) {
			viewHodler.tv_diss_time.setText(StringUtil.getStringDate(Long
					.parseLong(list.get(position).createTime)));
		}
		viewHodler.tv_rating_size.setText(list.get(position).gradeSum + "");
		// The bar gets half the score, e.g. gradeSum 7 shows the text 7 and a rating of 3.5.
		viewHodler.rb_hop_app.setRating(list.get(position).gradeSum / 2.0F);
		// objectType picks the image layout here, the labels in the switch below and the detail
		// screen on row click; a value outside 0 to 3 leaves names and score items as inflated.
		final int Type = list.get(position).objectType;
		String objectItem1 = list.get(position).objectItem1;
		String objectItem2 = list.get(position).objectItem2;
		String objectItem3 = list.get(position).objectItem3;
		String objectItem4 = list.get(position).objectItem4;
		String objectItem5 = list.get(position).objectItem5;

		if(!TextUtils.isEmpty(list.get(position).picture)){
			// Doctor pictures get a fixed 80 by 100 dp box with 10 dp left and 5 dp bottom
			// margins, converted to pixels by dip2px, and are stretched to fill it; other types
			// keep the layout's size.
			if (Type == 2) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						CommentUtils.dip2px(mContext, 80), CommentUtils.dip2px(mContext, 100));
				lp.leftMargin = CommentUtils.dip2px(mContext, 10);
				lp.bottomMargin = CommentUtils.dip2px(mContext, 5);
				viewHodler.iv_net_image.setLayoutParams(lp);
				viewHodler.iv_net_image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// 加载图片
			String picUrl = list.get(position).picture;
			// Loads asynchronously; once loading finishes the shown bitmap is replaced by
			// toRoundCorner(loadedImage, 5), and the other callbacks do nothing.
			ImageLoader.getInstance().displayImage(picUrl, viewHodler.iv_net_image,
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
							imageView.setImageBitmap(NetPictureUtils.toRoundCorner(loadedImage, 5));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}else{
			// With no picture, a placeholder is centered and only shrunk if too large: the doctor
			// drawable for type 2, the generic one otherwise.
			viewHodler.iv_net_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if(Type == 2){
				viewHodler.iv_net_image.setImageResource(R.drawable.no_doctor);
			}else{
				viewHodler.iv_net_image.setImageResource(R.drawable.nopic);
			}
		}

		// 根据不同type显示不同内容
		switch (Type) {
		// For type 0 the title is the hospital name and both sub-lines are hidden; each of the
		// five labels prefixes its score with a category word and gets an icon.
		case 0:// 医院
			viewHodler.ll_hop_name.setVisibility(View.GONE);
			viewHodler.ll_depart_name.setVisibility(View.GONE);
			viewHodler.tv_user_name.setText(list.get(position).hospitalName);
			viewHodler.tv_objectItem1.setText("环境 " + objectItem1);
			viewHodler.tv_objectItem2.setText("流程 " + objectItem2);
			viewHodler.tv_objectItem3.setText("收费 " + objectItem3);
			viewHodler.tv_objectItem4.setText("设施 " + objectItem4);
			viewHodler.tv_objectItem5.setText("布局 " + objectItem5);
			Drawable hospital1 = mContext.getResources().getDrawable(R.drawable.hop_huanjing);
			Drawable hospital2 = mContext.getResources().getDrawable(R.drawable.hop_liucheng);
			Drawable hospital3 = mContext.getResources().getDrawable(R.drawable.hop_jiage);
			Drawable hospital4 = mContext.getResources().getDrawable(R.drawable.hop_sheshi);
			Drawable hospital5 = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			// Bounds must be set first: setCompoundDrawables draws each drawable at its own
			// bounds, and a drawable fresh from resources has empty bounds, so without this call
			// the icons would not show.
			setObjectItemImage(hospital1, hospital2, hospital3, hospital4, hospital5);
			viewHodler.tv_objectItem1.setCompoundDrawables(hospital1, null, null, null);
			viewHodler.tv_objectItem2.setCompoundDrawables(hospital2, null, null, null);
			viewHodler.tv_objectItem3.setCompoundDrawables(hospital3, null, null, null);
			viewHodler.tv_objectItem4.setCompoundDrawables(hospital4, null, null, null);
			viewHodler.tv_objectItem5.setCompoundDrawables(hospital5, null, null, null);
			break;
		// For type 1 the title is the department name and the hospital line shows its hospital;
		// the department line stays hidden.
		case 1:// 科室
			viewHodler.tv_user_name.setText(list.get(position).departmentName);
			viewHodler.ll_hop_name.setVisibility(View.VISIBLE);
			viewHodler.ll_depart_name.setVisibility(View.GONE);
			viewHodler.tv_hop_name.setText(list.get(position).hospitalName);
			viewHodler.tv_objectItem1.setText("资源 " + objectItem1);
			viewHodler.tv_objectItem2.setText("环境 " + objectItem2);
			viewHodler.tv_objectItem3.setText("隐私 " + objectItem3);
			viewHodler.tv_objectItem4.setText("服务 " + objectItem4);
			viewHodler.tv_objectItem5.setText("床位 " + objectItem5);
			Drawable department1 = mContext.getResources().getDrawable(R.drawable.hop_shuipinhg);
			Drawable department2 = mContext.getResources().getDrawable(R.drawable.hop_huanjing);
			Drawable department3 = mContext.getResources().getDrawable(R.drawable.hop_yingshi);
			Drawable department4 = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			Drawable department5 = mContext.getResources().getDrawable(R.drawable.hop_chuangwei);
			setObjectItemImage(department1, department2, department3, department4, department5);
			viewHodler.tv_objectItem1.setCompoundDrawables(department1, null, null, null);
			viewHodler.tv_objectItem2.setCompoundDrawables(department2, null, null, null);
			viewHodler.tv_objectItem3.setCompoundDrawables(department3, null, null, null);
			viewHodler.tv_objectItem4.setCompoundDrawables(department4, null, null, null);
			viewHodler.tv_objectItem5.setCompoundDrawables(department5, null, null, null);
			break;
		// For type 2 the title is the doctor name and both the hospital and department lines are
		// shown.
		case 2:// 医生
			viewHodler.tv_user_name.setText(list.get(position).doctorName);
			viewHodler.ll_hop_name.setVisibility(View.VISIBLE);
			viewHodler.ll_depart_name.setVisibility(View.VISIBLE);
			viewHodler.tv_hop_name.setText(list.get(position).hospitalName);
			viewHodler.tv_depart_name
					.setText(list.get(position).departmentName);
			viewHodler.tv_objectItem1.setText("专业 " + objectItem1);
			viewHodler.tv_objectItem2.setText("规范 " + objectItem2);
			viewHodler.tv_objectItem3.setText("服务 " + objectItem3);
			viewHodler.tv_objectItem4.setText("预约 " + objectItem4);
			viewHodler.tv_objectItem5.setText("用药 " + objectItem5);
			Drawable doctor1 = mContext.getResources().getDrawable(R.drawable.hop_shuipinhg);
			Drawable doctor2 = mContext.getResources().getDrawable(R.drawable.hop_yide);
			Drawable doctor3 = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			Drawable doctor4 = mContext.getResources().getDrawable(R.drawable.hop_yuyue);
			Drawable doctor5 = mContext.getResources().getDrawable(R.drawable.guoduyiliao);
			setObjectItemImage(doctor1, doctor2, doctor3, doctor4, doctor5);
			viewHodler.tv_objectItem1.setCompoundDrawables(doctor1, null, null, null);
			viewHodler.tv_objectItem2.setCompoundDrawables(doctor2, null, null, null);
			viewHodler.tv_objectItem3.setCompoundDrawables(doctor3, null, null, null);
			viewHodler.tv_objectItem4.setCompoundDrawables(doctor4, null, null, null);
			viewHodler.tv_objectItem5.setCompoundDrawables(doctor5, null, null, null);
			break;
		// For type 3 the title is the physical center name and both sub-lines are hidden, as for
		// type 0.
		case 3:// 体检
			viewHodler.ll_hop_name.setVisibility(View.GONE);
			viewHodler.ll_depart_name.setVisibility(View.GONE);
			viewHodler.tv_user_name.setText(list.get(position).physicalcenterName);
			viewHodler.tv_objectItem1.setText("环境 " + objectItem1);
			viewHodler.tv_objectItem2.setText("流程 " + objectItem2);
			viewHodler.tv_objectItem3.setText("个性化 " + objectItem3);
			viewHodler.tv_objectItem4.setText("解读 " + objectItem4);
			viewHodler.tv_objectItem5.setText("服务 " + objectItem5);
			Drawable physicalcenter1 = mContext.getResources().getDrawable(R.drawable.hop_huanjing);
			Drawable physicalcenter2 = mContext.getResources().getDrawable(R.drawable.hop_liucheng);
			Drawable physicalcenter3 = mContext.getResources().getDrawable(R.drawable.exa_gexing);
			Drawable physicalcenter4 = mContext.getResources().getDrawable(R.drawable.hop_yuyue);
			Drawable physicalcenter5 = mContext.getResources().getDrawable(R.drawable.hop_fuwu);
			setObjectItemImage(physicalcenter1, physicalcenter2, physicalcenter3, physicalcenter4, physicalcenter5);
			viewHodler.tv_objectItem1.setCompoundDrawables(physicalcenter1, null, null, null);
			viewHodler.tv_objectItem2.setCompoundDrawables(physicalcenter2, null, null, null);
			viewHodler.tv_objectItem3.setCompoundDrawables(physicalcenter3, null, null, null);
			viewHodler.tv_objectItem4.setCompoundDrawables(physicalcenter4, null, null, null);
			viewHodler.tv_objectItem5.setCompoundDrawables(physicalcenter5, null, null, null);
			break;

		default:
			break;
		}
		viewHodler.tv_comment_content.setText(list.get(position).content);
		viewHodler.tv_content_count.setText(list.get(position).replyNum + "");
		// The listener reads the position back from this tag rather than from the captured
		// parameter.
		viewHodler.tv_content_count.setTag(position);
		// Tapping the reply count does nothing when replyNum is 0. When the row is collapsed, it
		// clears the comment's reply list, attaches an empty adapter and starts the request. In both
		// cases it then flips show and rebuilds the whole list.
		viewHodler.tv_content_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				String id = list.get(p).id;
				int replyNum = list.get(p).replyNum;
				int objectType = list.get(p).objectType;
				if (replyNum > 0) {
					if (!list.get(p).show) {
						DialogUtils.showProgressDialog("正在加载", mContext);
						// The cached list survives a collapse, so clearing it here keeps a
						// re-expanded row from showing replies of an earlier fetch while the new
						// ones load.
						replies(id).clear();
						dissBackAdapter = new DissBackAdapter(mContext, replies(id));
						viewHodler.lv_diss_content.setAdapter(dissBackAdapter);
						viewHodler.lv_diss_content.setSelection(replies(id).size()-1);
						// The fetch is asynchronous and show flips right after, so the row expands
						// at once with an empty list and fills when the success listener runs.
						getCommentReplyList(id, objectType);

					}

					list.get(p).show = !list.get(p).show;
					// This rebuild runs getView again for every row. The row just expanded gets a
					// fresh DissBackAdapter over its comment's list, which the response fills.
					CommentAdapter.this.notifyDataSetChanged();
				}

			}
		});

		// Kept under tag_first so it coexists with the holder stored as the default tag above.
		view.setTag(R.id.tag_first, position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击后跳转对应详情页面
				int p = (Integer) v.getTag(R.id.tag_first);
				// Clears the bean's tag flag in place before the bean is attached, so the detail
				// screen receives it with tag false and the list keeps the change.
				list.get(p).tag = false;
				int type = list.get(p).objectType;
				switch (type) {
				case 0:// 医院
					Intent inteHospital = new Intent(mContext,
							HospitalMessageActivity.class);
					// Each detail screen gets the whole bean under the key comitem; this putExtra
					// overload needs MyCommentBean to be Serializable or Parcelable.
					inteHospital.putExtra("comitem", list.get(p));
					mContext.startActivity(inteHospital);
					break;
				case 1:// 科室
					Intent inteCourse = new Intent(mContext,
							CourseDetailActivity.class);
					inteCourse.putExtra("comitem", list.get(p));
					mContext.startActivity(inteCourse);
					break;
				case 2:// 医生
					Intent inteDoctor = new Intent(mContext,
							DoctorDetailActivity.class);
					inteDoctor.putExtra("comitem", list.get(p));
					mContext.startActivity(inteDoctor);
					break;
				case 3:// 体检
					Intent inteExam = new Intent(mContext, ExamActivity.class);
					inteExam.putExtra("comitem", list.get(p));
					mContext.startActivity(inteExam);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}

	/**
	 * Bundles the row's views; it is set as the row tag but built anew in every getView call, so
	 * it is never reused across calls.
	 */
	class ViewHodler {
		TextView tv_user_name, tv_hop_name, tv_depart_name, tv_diss_time,
				tv_rating_size, tv_comment_content, tv_content_count;
		TextView tv_objectItem1, tv_objectItem2, tv_objectItem3,
				tv_objectItem4, tv_objectItem5;
		ImageView iv_net_image;
		RatingBar rb_hop_app;
		MyListView lv_diss_content;
		RelativeLayout item_left;
		LinearLayout ll_hop_name, ll_depart_name;
	}

	/**
	 * Callback shape taking the clicked view and the row position.
	 */
	public interface IOnCustomClickListener {
		public void onDeleteClick(View v, int position);
	}

	private void setObjectItem(String objectItem1, String objectItem2,
			String objectItem3, String objectItem4, String objectItem5) {

	}
	
	/**
	 * Sets each drawable's bounds from the origin to its minimum width and height so
	 * setCompoundDrawables can draw it at that size; all five must be non-null.
	 */
	private void setObjectItemImage(Drawable drawable1, Drawable drawable2, Drawable drawable3,
			Drawable drawable4, Drawable drawable5){
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
				drawable3.getMinimumHeight());
		drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
				drawable4.getMinimumHeight());
		drawable5.setBounds(0, 0, drawable5.getMinimumWidth(),
				drawable5.getMinimumHeight());
	}
	
	/**
	 * 查看评论回复列表
	 */
	private void getCommentReplyList(String commentId, int objectType) {
		// 请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commentId", commentId);
		params.put("objectType", String.valueOf(objectType));
		// 请求网络
		HttpVolleyRequest<BaseData> mVolleyRequest = new HttpVolleyRequest<BaseData>(
				mContext);
		// Posts commentId and objectType as strings, with CommentReplyBean passed along as the
		// item class; both listeners are bound to this commentId, so the answer updates that
		// comment even if other rows toggle meanwhile.
		mVolleyRequest.HttpVolleyRequestPost(Urls.GET_COMMENT_REPLY_LIST,
				params, BaseData.class, CommentReplyBean.class,
				successListener(commentId), errorListener(commentId));

	}
	/**
	 * If the row was collapsed before the response arrives, its list is still refilled but stays
	 * hidden until the next expand, which clears it again.
	 */
	private Response.Listener<BaseData> successListener(final String commentId) {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// The comment's list is replaced only when both data and result are present.
				// Otherwise it keeps what it held, which is empty if it was just cleared. The
				// progress dialog closes either way.
				if(response.data != null && response.data.result != null){
					Log.i("***************", response.data.result.toString());
					// Clear then addAll keeps the same list instance that the row's inline adapter
					// wraps, instead of putting a new list in the map.
					replies(commentId).clear();
					replies(commentId).addAll(response.data.result);
					
					// Rebuilds the rows, so the expanded row's adapter reads its refilled list.
					CommentAdapter.this.notifyDataSetChanged();
				}
			}
			
		};
	}

	/**
	 * Collapses the failed comment but leaves its cached list as it is, which is empty after the
	 * click cleared it.
	 */
	private Response.ErrorListener errorListener(final String commentId) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 加载失败时收起该评论的回复列表
				for (MyCommentBean item : list) {
					// Every bean whose id equals commentId is collapsed, duplicates included, and
					// all others keep their flag; commentId must be non-null because equals is
					// called on it.
					item.show = commentId.equals(item.id) ? false : item.show;
				}
				CommentAdapter.this.notifyDataSetChanged();
			}
		};
	}

}
