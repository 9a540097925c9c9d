/*
 * Shows the detail screen for one physical-examination center. setData reads whichever serialized
 * extra was passed, checking "citem", then "comitem", then "item". It fills the summary views and
 * stores the center id and name in fields. Each onResume posts that id to the detail endpoint, and
 * the response listener fills in the address, the first comment and the collection state. onClick
 * opens the comment, map, course-message and comment-list screens with the stored id and name, or
 * toggles the collection through the isCollect flag it shares with the response handler.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.ExamList;
import com.bm.ghospital.bean.MyCollectExamlistBean;
import com.bm.ghospital.bean.MyCommentBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.DigUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for all eight clickable views registered in initView.
 */
public class ExamActivity extends Activity implements View.OnClickListener {
	private ImageView iv_title_back;
	private ImageView iv_title_share;
	private ImageView iv_title_collect;
	private Button btn_comment;
	private LinearLayout ll_comment;
	private LinearLayout ll_exam_around;
	private LinearLayout ll_exam_message;
	private LinearLayout ll_diss_first;
	private TextView tv_more_diss;
	private ImageView iv_hospital_picture;
	private TextView tv_exam_environment;
	private TextView tv_exam_diagnosis;
	private TextView tv_exam_gexinghua;
	private TextView tv_exam_jieda;
	private TextView tv_exam_service;
	private TextView iv_title_name;
	private TextView iv_hospital_name;
	private TextView tv_hospital_grade;
	private TextView tv_hospital_distance;
	private TextView tv_hospital_diss;
	private RatingBar rb_hop_app;

	private TextView tv_exam_diss;
	private ImageView iv_net_image;
	private TextView tv_user_name;
	private RatingBar rb_net_app;
	private TextView tv_rating_size;
	private TextView tv_hospital_diss_content;

	private List<ExamList> list = new ArrayList<ExamList>();

	private Context mContext;

	private int p;
	/**
	 * Set only by the detail response, so they stay null until it arrives; onClick stores whatever
	 * they hold when the surroundings row is tapped.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Preferences helper used to hand the address, map coordinates and center name to other
	 * screens through saved keys.
	 */
	SharedPreferencesUtils share = new SharedPreferencesUtils();
	private TextView tv_exam_address;

	/**
	 * Mirrors whether the center is in the user's collection: the server's "Y"/"N" flag sets it,
	 * and each collect tap by a logged-in user flips it.
	 */
	private boolean isCollect;

	/**
	 * Filled by setData and sent with every request and intent below, so onResume depends on
	 * setData having run in onCreate first.
	 */
	private String physicalcenterId;

	/**
	 * Overwritten in every branch of setData; used as the title text and passed to the map,
	 * message and comment-list screens.
	 */
	private String examName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this line has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_exam);
		mContext = this;
		initView();
		// Needs the views that initView just looked up, so the two calls cannot swap.
		setData();
		// Stays up until the detail request started in onResume gets a response, which cancels it.
		DialogUtils.showProgressDialog("正在加载", mContext);
	}

	/**
	 * Fills the static part of the screen from the intent extras alone; the network-dependent
	 * parts are filled later by successListenen.
	 */
	private void setData() {
		Intent mIntent = getIntent();
		ExamList exam = (ExamList) mIntent.getExtras().getSerializable("item");
		MyCollectExamlistBean Cexam = (MyCollectExamlistBean) mIntent.getExtras().getSerializable("citem");
		MyCommentBean comitem = (MyCommentBean) mIntent.getExtras().getSerializable("comitem");

		String rankLevel;
		String rankId;
		String mobile;
		int provinceId;
		int cityId;
		float distance = 0;
		String rankName;
		String gradeSum;
		int commentNum;
		String tijianhuanjing;
		String tijianliucheng;
		String fuwutaidu;
		String gexinghuafangan;
		String baogaojiedu;
		String picture;
		// The collection bean wins over the comment bean, which wins over the list item; only the
		// matching extra's fields are read.
		if (Cexam != null) {
			rankLevel = Cexam.rankLevel;
			rankId = Cexam.rankId;
			mobile = Cexam.mobile;
			provinceId = Cexam.provinceId;
			cityId = Cexam.cityId;
			distance = Cexam.distance;
			physicalcenterId = Cexam.id;
			examName = Cexam.name;
			rankName = Cexam.rankName;
			gradeSum = Cexam.gradeSum;
			commentNum = Cexam.commentNum;
			tijianhuanjing = Cexam.tijianhuanjing;
			tijianliucheng = Cexam.tijianliucheng;
			fuwutaidu = Cexam.fuwutaidu;
			gexinghuafangan = Cexam.gexinghuafangan;
			baogaojiedu = Cexam.baogaojiedu;
			picture = Cexam.picture;
		} else if (comitem != null) {
			physicalcenterId = comitem.objectId;
			examName = comitem.physicalcenterName;
			gradeSum = String.valueOf(comitem.gradeSum);
			commentNum = comitem.commentNum;
			tijianhuanjing = comitem.objectItem1;
			tijianliucheng = comitem.objectItem2;
			fuwutaidu = comitem.objectItem3;
			gexinghuafangan = comitem.objectItem4;
			baogaojiedu = comitem.objectItem5;
			picture = comitem.picture;
		} else {
			rankLevel = exam.rankLevel;
			rankId = exam.rankId;
			mobile = exam.mobile;
			provinceId = exam.provinceId;
			cityId = exam.cityId;
			distance = exam.distance;
			physicalcenterId = exam.id;
			examName = exam.name;
			rankName = exam.rankName;
			gradeSum = exam.gradeSum;
			commentNum = exam.commentNum;
			tijianhuanjing = exam.tijianhuanjing;
			tijianliucheng = exam.tijianliucheng;
			fuwutaidu = exam.fuwutaidu;
			gexinghuafangan = exam.gexinghuafangan;
			baogaojiedu = exam.baogaojiedu;
			picture = exam.picture;
		}

		// The picture is loaded only for a non-empty URL; otherwise the view keeps its layout
		// default.
		if (!TextUtils.isEmpty(picture)) {
			ImageLoader.getInstance().displayImage(picture, iv_hospital_picture, CommentUtils.getSpecialOptions(), null);
		}
		// Each sub-score is shown with a Chinese label prefixed to the server value.
		tv_exam_environment.setText("环境" + tijianhuanjing);
		tv_exam_diagnosis.setText("流程" + tijianliucheng);
		tv_exam_gexinghua.setText("个性" + gexinghuafangan);
		tv_exam_jieda.setText("解读" + baogaojiedu);
		tv_exam_service.setText("服务" + fuwutaidu);
		tv_hospital_grade.setText(gradeSum);
		tv_hospital_distance.setText(distance + "km");
		// The grade is halved for the rating bar, so a gradeSum of "8.6" gives 4.3 stars; an empty
		// grade leaves the bar at its default.
		if (!TextUtils.isEmpty(gradeSum)) {
			rb_hop_app.setRating(Float.parseFloat(gradeSum) / 2);
		}
		// The same name fills both the body heading and the header title.
		iv_hospital_name.setText(examName);
		iv_title_name.setText(examName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData(physicalcenterId);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	/**
	 * 获取体检中心详情
	 * 
	 * @param physicalcenterId
	 */
	private void getData(String physicalcenterId) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("physicalcenterId", physicalcenterId);
		if (GHApplication.user != null) {
			param.put("userId", GHApplication.user.userId);
		}
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.EXAMDETAIL, param,
				BaseData.class, ExamList.class, successListenen(), null);
	}

	/**
	 * Builds the listener that fills the comment summary, coordinates and collection state from
	 * the detail response.
	 */
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// The progress dialog is closed before any checks, so it goes away even when the
				// body has no center.
				DialogUtils.cancleProgressDialog();
				// Every update below needs the center object; if it is absent, only the dialog is
				// closed.
				if (response.data.physicalcenter != null) {
					System.out.println(response.data.physicalcenter);
					String address = response.data.physicalcenter.address;
					String commentUserNickname = response.data.physicalcenter.commentUserNickname;
					String commentGradeSum = response.data.physicalcenter.commentGradeSum;
					String commentContent = response.data.physicalcenter.commentContent;
					String commentUserHead = response.data.physicalcenter.commentUserHead;
					int commentNum = response.data.physicalcenter.commentNum;
					// Kept in fields for the surroundings tap in onClick.
					longitude = response.data.physicalcenter.longitude;
					latitude = response.data.physicalcenter.latitude;
					// The address is shared with other screens through this preference key rather
					// than shown here.
					share.saveInfo("tv_exam_address", address);
					tv_user_name.setText(commentUserNickname);
					tv_hospital_diss_content.setText(commentContent);
					tv_rating_size.setText(commentGradeSum);
					// Same halving as in setData: a commentGradeSum of "9" shows 4.5 stars.
					if (!TextUtils.isEmpty(commentGradeSum)) {
						rb_net_app.setRating(Float.parseFloat(commentGradeSum) / 2);
					}
					if (!TextUtils.isEmpty(commentUserHead)) {
						// Only the completion callback does work: it swaps the loaded avatar for a
						// round copy. Start, failure and cancel leave the view as the loader set
						// it.
						ImageLoader.getInstance().displayImage(commentUserHead, iv_net_image,
								CommentUtils.getSpecialOptions(), new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										// The view passed back is iv_net_image, the target given
										// to displayImage above.
										ImageView imageView = (ImageView) view;
										imageView.setImageBitmap(NetPictureUtils.toRoundBitmap(loadedImage));
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});
					}

					// The comment count appears both in the summary line and in the section
					// heading, e.g. 5 gives "网友点评（5）".
					tv_hospital_diss.setText(commentNum + "");
					tv_exam_diss.setText("网友点评（" + commentNum + "）");
					// The first-comment row is only ever made visible here, never hidden, so with
					// zero comments it keeps its layout visibility.
					if(commentNum>0){
						ll_diss_first.setVisibility(View.VISIBLE);
					}
					// "Y" marks the center collected, "N" clears it; any other non-empty value
					// leaves isCollect and the icon as they were.
					if (!TextUtils.isEmpty(response.data.physicalcenter.isCollection)) {
						if ("Y".equals(response.data.physicalcenter.isCollection)) {
							isCollect = true;
							iv_title_collect.setImageResource(R.drawable.love);
						} else if ("N".equals(response.data.physicalcenter.isCollection)) {
							isCollect = false;
							iv_title_collect.setImageResource(R.drawable.collect);
						}
					}
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = CommentUtils.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Looks up every view, makes the share and collect header icons visible, and registers this
	 * activity as the listener for the eight clickable views.
	 */
	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_share = (ImageView) findViewById(R.id.iv_title_share);
		iv_title_share.setVisibility(View.VISIBLE);
		iv_title_collect.setVisibility(View.VISIBLE);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_exam_around = (LinearLayout) findViewById(R.id.ll_exam_around);
		ll_exam_message = (LinearLayout) findViewById(R.id.ll_exam_message);
		tv_more_diss = (TextView) findViewById(R.id.tv_more_diss);
		ll_diss_first = (LinearLayout) findViewById(R.id.ll_diss_first);
		iv_title_back.setOnClickListener(this);
		iv_title_collect.setOnClickListener(this);
		iv_title_share.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_exam_around.setOnClickListener(this);
		ll_exam_message.setOnClickListener(this);
		ll_diss_first.setOnClickListener(this);

		iv_hospital_picture = (ImageView) findViewById(R.id.iv_hospital_picture);
		tv_exam_environment = (TextView) findViewById(R.id.tv_exam_environment);
		tv_exam_diagnosis = (TextView) findViewById(R.id.tv_exam_diagnosis);
		tv_exam_gexinghua = (TextView) findViewById(R.id.tv_exam_gexinghua);
		tv_exam_jieda = (TextView) findViewById(R.id.tv_exam_jieda);
		tv_exam_service = (TextView) findViewById(R.id.tv_exam_service);
		iv_hospital_name = (TextView) findViewById(R.id.iv_hospital_name);
		tv_hospital_grade = (TextView) findViewById(R.id.tv_hospital_grade);
		tv_hospital_distance = (TextView) findViewById(R.id.tv_hospital_distance);
		tv_hospital_diss = (TextView) findViewById(R.id.tv_hospital_diss);
		rb_hop_app = (RatingBar) findViewById(R.id.rb_hop_app);

		tv_exam_diss = (TextView) findViewById(R.id.tv_exam_diss);
		iv_net_image = (ImageView) findViewById(R.id.iv_net_image);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		rb_net_app = (RatingBar) findViewById(R.id.rb_net_app);
		tv_rating_size = (TextView) findViewById(R.id.tv_rating_size);
		tv_hospital_diss_content = (TextView) findViewById(R.id.tv_hospital_diss_content);
    }

	@Override
	public void onClick(View v) {
		// One intent per tap; each case sets its own target class and extras.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		// Both comment entry points open the comment screen only for a logged-in user; otherwise a
		// login prompt is shown.
		case R.id.ll_comment:
		case R.id.btn_comment:
			if (GHApplication.user != null) {
				mIntent.setClass(mContext, CommentActivity.class);
				mIntent.putExtra("flag", 3);
				mIntent.putExtra("physicalcenterId", physicalcenterId);
				startActivity(mIntent);
			} else {
				DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录", "稍后");
			}
			break;
		case R.id.ll_exam_around:
			mIntent.setClass(mContext, MapActivity.class);
			// The map screen gets its coordinates and name through saved preference keys, not
			// intent extras.
			share.saveInfo("Around_lat", latitude);
			share.saveInfo("Around_lng", longitude);
			share.saveInfo("Around_address", examName);
			startActivity(mIntent);
			break;
		case R.id.ll_exam_message:
			mIntent.setClass(mContext, CourseMessActivity.class);
			mIntent.putExtra("physicalcenterId", physicalcenterId);
			mIntent.putExtra("flag", 2);
			mIntent.putExtra("title", examName);
			startActivity(mIntent);
			break;
		case R.id.ll_diss_first:
			mIntent.setClass(mContext, DissActivity.class);
			mIntent.putExtra("tag", 3);
			mIntent.putExtra("physicalcenterId", physicalcenterId);
			mIntent.putExtra("titleName", examName);
			startActivity(mIntent);
			break;
		// The back icon just closes this screen.
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_title_share:
			CommentUtils.share(this, getResources().getString(R.string.share_content), "");
			break;
		case R.id.iv_title_collect:
			// The icon is switched before the server replies; the toast appears only in the
			// response callback.
			if (!isCollect) {
				if (GHApplication.user != null) {
					iv_title_collect.setImageResource(R.drawable.love);
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", GHApplication.user.userId);
					param.put("objectId", physicalcenterId + "");
					param.put("objectType", "3");
					param.put("actionType", "add");
					ServiceHttp s = new ServiceHttp(mContext,
							Urls.ADDCOLLECTION, param,
							new Response.Listener<BaseData>() {

								@Override
								public void onResponse(BaseData response) {
									Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
								}
							});
					s.getData();
				} else {
					DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录", "稍后");
				}
			} else {
				// Mirrors the add branch with actionType "cancel" and the plain collect icon.
				if (GHApplication.user != null) {
					iv_title_collect.setImageResource(R.drawable.collect);
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", GHApplication.user.userId);
					param.put("objectId", physicalcenterId + "");
					param.put("objectType", "3");
					param.put("actionType", "cancel");
					ServiceHttp s = new ServiceHttp(mContext,
							Urls.ADDCOLLECTION, param,
							new Response.Listener<BaseData>() {

								@Override
								public void onResponse(BaseData response) {
									Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
								}
							});
					s.getData();
				} else {
					DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录", "稍后");
				}
			}
			// Flipped once per tap that sent a request, so the next tap sends the opposite
			// actionType to addOrCancelCollection; a tap with no user only asks to log in.
			if (GHApplication.user != null) {
				isCollect = !isCollect;
			}
			break;
		default:
			break;
		}
	}
}
