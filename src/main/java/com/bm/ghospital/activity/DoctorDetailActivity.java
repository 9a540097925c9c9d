/*
 * Shows one doctor's detail screen in two stages. setData fills the name, department, rating, five
 * item scores, distance and photo from whichever bean the launching intent carries. Each onResume
 * then posts doctorId, plus the user id when logged in, and successListenen fills the title,
 * latest comment, comment count and collect icon. onClick sends taps to the comment, share,
 * collect, map, personal-info, specialty and comment-list screens, passing doctorId along. setData
 * must run in onCreate before onResume's getData reads doctorId; longitude and latitude come only
 * from the response and are read later by the map tap.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.bm.ghospital.bean.Doctor;
import com.bm.ghospital.bean.MyCollectDoctorBean;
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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

public class DoctorDetailActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;
	private ImageView iv_doctor_pic;
	private TextView iv_doctor_name;
	private TextView tv_doctor_keshi;
	private TextView tv_doctor_zhicheng;
	private RatingBar rb_doctor_app;
	private TextView tv_hospital_grade;
	private TextView tv_doctor_diss_count;
	private TextView tv_doctor_distance;
	private TextView tv_doctor_zhuanye;
	private TextView tv_doctor_yide;
	private TextView tv_doctor_fuwu;
	private TextView tv_doctor_yuyue;
	private TextView tv_doctor_yiliao;
	private TextView tv_doctor_diss;

	private ImageView iv_net_image;
	private TextView tv_user_name;
	private RatingBar rb_hop_app;
	private TextView tv_rating_size;
	private TextView tv_hospital_diss;
	private TextView tv_more_diss;
	private TextView iv_title_name;
	private ImageView iv_title_back;
	private ImageView iv_title_collect;
	private ImageView iv_title_share;

	private LinearLayout ll_comment;
	private Button btn_comment;

	// 跳转
	private LinearLayout ll_doctor_around;
	private LinearLayout ll_doctor_zhuanye;
	private LinearLayout ll_doctor_geren;
	private LinearLayout ll_diss_show;

	/**
	 * Mirrors the title heart icon; set from the response's "Y"/"N" flag and flipped on every
	 * collect tap, so it picks which action the next tap sends.
	 */
	private boolean isCollect;

	/**
	 * Filled by setData from whichever bean the intent carries, then sent with every request and
	 * every outgoing intent.
	 */
	private String doctorId;
	
	/**
	 * Persisted string store: read for the fallback distance and the saved user location, written
	 * under the "Around_" keys before the map opens.
	 */
	SharedPreferencesUtils share = new SharedPreferencesUtils();
	private String hospitalName = "";
	/**
	 * Both coordinates stay empty strings until the detail response arrives, so a map tap before
	 * then saves empty values.
	 */
	private String longitude = "";
	private String latitude = "";
	/**
	 * Taken from the intent extra "Flag" (0 when absent); 0 makes the map use the doctor's own
	 * coordinates, any other value the stored "latitude"/"longitude".
	 */
	private int Flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doctor_detail);
		mContext = this;
		// initView must come first because setData writes straight into the views it looks up.
		initView();
		setData();
		// The dialog is closed in successListenen once the detail response arrives.
		DialogUtils.showProgressDialog("正在加载", mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so the collect state and comment count reflect what changed
		// on screens opened from here; doctorId is already set by onCreate.
		getData(doctorId);
		MobclickAgent.onResume(this);
	}

	private void getData(String doctorId) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("doctorId", doctorId);
		// Without a logged-in user only doctorId is posted.
		if (GHApplication.user != null) {
			param.put("userId", GHApplication.user.userId);
		}
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		// The parsed BaseData goes to the listener from successListenen; no error listener is
		// passed.
		request.HttpVolleyRequestPost(Urls.DOCTORDEATIL,
				param, BaseData.class, null, successListenen(), null);

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share SDK's single-sign-on handler for this request code, so
		// logins started by CommentUtils.share can complete.
		UMSsoHandler ssoHandler = CommentUtils.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// With no doctor object nothing on screen changes beyond closing the dialog.
				if (response.data.doctor != null) {
					
					System.out.println(response.data.doctor);
					int id = response.data.doctor.id;
					String title = response.data.doctor.title;
					String commentId = response.data.doctor.commentId;
					String commentUserNickname = response.data.doctor.commentUserNickname;
					String commentGradeSum = response.data.doctor.commentGradeSum;
					String commentContent = response.data.doctor.commentContent;
					String commentUserHead = response.data.doctor.commentUserHead;
					int commentNum = response.data.doctor.commentNum;
					longitude = response.data.doctor.longitude;
					latitude = response.data.doctor.latitude;
					String isCollection = response.data.doctor.isCollection;
					// The icon is set only for a logged-in user with a non-empty flag; any value
					// other than "Y" or "N" leaves isCollect and the icon untouched.
					if (!TextUtils.isEmpty(isCollection) && GHApplication.user != null) {
						if ("Y".equals(isCollection)) {
							isCollect = true;
							iv_title_collect.setImageResource(R.drawable.love);
						} else if ("N".equals(isCollection)) {
							isCollect = false;
							iv_title_collect.setImageResource(R.drawable.collect);
						}
					}

					tv_doctor_zhicheng.setText(title);
					if (!TextUtils.isEmpty(commentUserHead)) {
						// The commenter's avatar loads asynchronously; when it finishes, the view
						// gets a round-cropped copy instead of the raw bitmap.
						ImageLoader.getInstance().displayImage(commentUserHead,
								iv_net_image, CommentUtils.getSpecialOptions(),
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
									}
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										ImageView imageView = (ImageView) view;
										imageView
												.setImageBitmap(NetPictureUtils
														.toRoundBitmap(loadedImage));
									}
									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
								});
					}
					tv_user_name.setText(commentUserNickname);
					Log.e("commentContent", String.valueOf(commentContent));
					if (!TextUtils.isEmpty(commentContent)) {
						tv_hospital_diss.setText(commentContent);
					}
					if (!TextUtils.isEmpty(commentGradeSum)) {
						// The grade is halved for the rating bar, e.g. "8" gives 4.0 stars;
						// Float.parseFloat throws on non-numeric text.
						rb_hop_app.setRating(Float.parseFloat(commentGradeSum) / 2);
					}
					tv_rating_size.setText(commentGradeSum);
					tv_doctor_diss_count.setText(commentNum + "");

					tv_doctor_diss.setText("网友点评（" + commentNum + "）");

					// The comment preview is only ever made visible here, when at least one
					// comment exists; nothing hides it again.
					if (commentNum > 0) {
						ll_diss_show.setVisibility(View.VISIBLE);
					}

				}
			}
		};
	}

	private void setData() {
		Intent mIntent = getIntent();
		// Assumes the intent has extras; getInt yields 0 when "Flag" is missing.
		Flag = mIntent.getExtras().getInt("Flag");
		Doctor doctor = (Doctor) mIntent.getExtras().getSerializable("item");
		MyCollectDoctorBean cDoctor = (MyCollectDoctorBean) mIntent.getExtras()
				.getSerializable("citem");
		MyCommentBean comitem = (MyCommentBean) mIntent.getExtras()
				.getSerializable("comitem");
		String name;
		String departmentName;
		String gradeSum;
		int commentNum;
		String doctorItem1;
		String doctorItem2;
		String doctorItem3;
		String doctorItem4;
		String doctorItem5;
		double distance;
		String picture;

		// Source priority: the collected-doctor bean, then the comment bean, then the plain
		// Doctor; if none is present, doctor is null in the last branch.
		if (cDoctor != null) {
			doctorId = cDoctor.id;
			name = cDoctor.name;
			hospitalName = cDoctor.hospitalName;

			departmentName = cDoctor.departmentName;
			gradeSum = cDoctor.gradeSum;
			commentNum = cDoctor.commentNum;

			doctorItem1 = cDoctor.doctorItem1;
			doctorItem2 = cDoctor.doctorItem2;
			doctorItem3 = cDoctor.doctorItem3;
			doctorItem4 = cDoctor.doctorItem4;
			doctorItem5 = cDoctor.doctorItem5;

			picture = cDoctor.picture;
			distance = cDoctor.distance;
		} else if (comitem != null) {
			doctorId = comitem.objectId;
			name = comitem.doctorName;
			hospitalName = comitem.hospitalName;

			departmentName = comitem.departmentName;
			// Turned into text by concatenation so the same string handling below applies.
			gradeSum = comitem.gradeSum +"";
			commentNum = comitem.commentNum;
			doctorItem1 = comitem.objectItem1;
			doctorItem2 = comitem.objectItem2;
			doctorItem3 = comitem.objectItem3;
			doctorItem4 = comitem.objectItem4;
			doctorItem5 = comitem.objectItem5;

			picture = comitem.picture;
			// This bean's distance is text; parseDouble throws on null or non-numeric values.
			distance = Double.parseDouble(comitem.distance);
		} else {
			doctorId = doctor.id;
			name = doctor.name;
			hospitalName = doctor.hospitalName;

			departmentName = doctor.departmentName;
			gradeSum = doctor.gradeSum;
			commentNum = doctor.commentNum;

			doctorItem1 = doctor.doctorItem1;
			doctorItem2 = doctor.doctorItem2;
			doctorItem3 = doctor.doctorItem3;
			doctorItem4 = doctor.doctorItem4;
			doctorItem5 = doctor.doctorItem5;

			picture = doctor.picture;
			distance = doctor.distance;
		}
		// A zero distance counts as unknown, so the stored "hospital_distance" is shown instead,
		// e.g. a stored "3.2" shows "3.2km".
		if (distance == 0) {

			tv_doctor_distance.setText(share.getInfo("hospital_distance") + "km");
		} else {
			tv_doctor_distance.setText(distance + "km");
		}
		if (!TextUtils.isEmpty(picture)) {
			// The doctor photo loads asynchronously and is replaced with a copy with rounded
			// corners of radius 5.
			ImageLoader.getInstance().displayImage(picture, iv_doctor_pic,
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
							imageView.setImageBitmap(NetPictureUtils
									.toRoundCorner(loadedImage, 5));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}
		iv_doctor_name.setText(name);
		if (!TextUtils.isEmpty(gradeSum)) {
			// Same halving as the comment grade: "9" gives 4.5 stars.
			rb_doctor_app.setRating(Float.parseFloat(gradeSum) / 2);
		}
		tv_hospital_grade.setText(gradeSum);

		tv_doctor_keshi.setText(departmentName);
		// Each label is a fixed prefix joined to its item score, e.g. "专业" plus "9.0".
		tv_doctor_zhuanye.setText("专业" + doctorItem1);
		tv_doctor_yide.setText("规范" + doctorItem2);
		tv_doctor_fuwu.setText("服务" + doctorItem3);
		tv_doctor_yuyue.setText("预约" + doctorItem4);
		tv_doctor_yiliao.setText("用药" + doctorItem5);
		iv_title_name.setText(hospitalName);
		// A one-second pulse on the title text.
		YoYo.with(Techniques.Pulse).duration(1000).playOn(iv_title_name);

	}

	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_share = (ImageView) findViewById(R.id.iv_title_share);
		// The collect and share icons are made visible for this screen.
		iv_title_collect.setVisibility(View.VISIBLE);
		iv_title_share.setVisibility(View.VISIBLE);

		iv_doctor_pic = (ImageView) findViewById(R.id.iv_doctor_pic);
		iv_doctor_name = (TextView) findViewById(R.id.iv_doctor_name);
		tv_doctor_keshi = (TextView) findViewById(R.id.tv_doctor_keshi);
		tv_doctor_zhicheng = (TextView) findViewById(R.id.tv_doctor_zhicheng);

		rb_doctor_app = (RatingBar) findViewById(R.id.rb_doctor_app);
		tv_hospital_grade = (TextView) findViewById(R.id.tv_hospital_grade);
		tv_doctor_diss_count = (TextView) findViewById(R.id.tv_doctor_diss_count);
		tv_doctor_distance = (TextView) findViewById(R.id.tv_doctor_distance);
		tv_doctor_zhuanye = (TextView) findViewById(R.id.tv_doctor_zhuanye);
		tv_doctor_yide = (TextView) findViewById(R.id.tv_doctor_yide);
		tv_doctor_fuwu = (TextView) findViewById(R.id.tv_doctor_fuwu);
		tv_doctor_yuyue = (TextView) findViewById(R.id.tv_doctor_yuyue);
		tv_doctor_yiliao = (TextView) findViewById(R.id.tv_doctor_yiliao);
		tv_doctor_diss = (TextView) findViewById(R.id.tv_doctor_diss);

		iv_net_image = (ImageView) findViewById(R.id.iv_net_image);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		// Bound to the rb_net_app id; it displays the latest comment's grade.
		rb_hop_app = (RatingBar) findViewById(R.id.rb_net_app);
		tv_rating_size = (TextView) findViewById(R.id.tv_rating_size);
		tv_hospital_diss = (TextView) findViewById(R.id.tv_hospital_diss_content);
		tv_more_diss = (TextView) findViewById(R.id.tv_more_diss);

		ll_doctor_zhuanye = (LinearLayout) findViewById(R.id.ll_doctor_zhuanye);
		ll_doctor_geren = (LinearLayout) findViewById(R.id.ll_doctor_geren);
		ll_diss_show = (LinearLayout) findViewById(R.id.ll_diss_show);
		ll_doctor_around = (LinearLayout) findViewById(R.id.ll_doctor_around);

		btn_comment = (Button) findViewById(R.id.btn_comment);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		
	
		// Every listener below routes to onClick, which switches on the view id.
		iv_title_back.setOnClickListener(this);
		iv_title_collect.setOnClickListener(this);
		iv_title_share.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_doctor_around.setOnClickListener(this);
		ll_doctor_geren.setOnClickListener(this);
		ll_doctor_zhuanye.setOnClickListener(this);
		ll_diss_show.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		// The comment row and the button share one path: a logged-in user opens CommentActivity
		// with flag 2, anyone else gets the login prompt.
		case R.id.ll_comment:
		case R.id.btn_comment:
			if (GHApplication.user != null) {
				mIntent.setClass(mContext, CommentActivity.class);
				mIntent.putExtra("flag", 2);
				mIntent.putExtra("doctorId", doctorId);
				startActivity(mIntent);
			} else {
				DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录",
						"稍后");
			}
			break;
		case R.id.iv_title_share:
			// Shares a fixed string resource, with an empty second argument.
			CommentUtils.share(DoctorDetailActivity.this, getResources()
					.getString(R.string.share_content), "");
			break;
		case R.id.iv_title_collect:
			// The icon changes at once, before the request returns; only the toast waits for the
			// response.
			if (!isCollect) {
				if (GHApplication.user != null) {
					iv_title_collect.setImageResource(R.drawable.love);
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", GHApplication.user.userId);
					// Both branches hit the same endpoint with objectType "2", differing only in
					// actionType "add" or "cancel".
					param.put("objectId", doctorId + "");
					param.put("objectType", "2");
					param.put("actionType", "add");
					ServiceHttp s = new ServiceHttp(mContext,
							Urls.ADDCOLLECTION, param,
							new Response.Listener<BaseData>() {
								@Override
								public void onResponse(BaseData response) {
									Toast.makeText(mContext, "收藏成功",
											Toast.LENGTH_SHORT).show();
								}
							});
					s.getData();
				} else {
					DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录",
							"稍后");
				}
			} else {
				if (GHApplication.user != null) {
					iv_title_collect.setImageResource(R.drawable.collect);
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", GHApplication.user.userId);
					param.put("objectId", doctorId + "");
					param.put("objectType", "2");
					param.put("actionType", "cancel");
					ServiceHttp s = new ServiceHttp(mContext,
							Urls.ADDCOLLECTION, param,
							new Response.Listener<BaseData>() {
								@Override
								public void onResponse(BaseData response) {
									Toast.makeText(mContext, "取消收藏成功",
											Toast.LENGTH_SHORT).show();
								}
							});
					s.getData();
				} else {
					DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录",
							"稍后");
				}
			}
			// Flipped after either branch, so the next tap sends the opposite action.
			isCollect = !isCollect;
			break;
		case R.id.ll_doctor_geren:
			mIntent.setClass(mContext, CourseMessActivity.class);
			mIntent.putExtra("doctorId", doctorId);
			mIntent.putExtra("flag", 0);
			mIntent.putExtra("title", "个人信息");
			startActivity(mIntent);
			break;
		case R.id.ll_diss_show:
			mIntent.setClass(mContext, DissActivity.class);
			mIntent.putExtra("doctorId", doctorId);
			mIntent.putExtra("titleName", hospitalName);
			mIntent.putExtra("tag", 2);
			startActivity(mIntent);
			break;
		case R.id.ll_doctor_around:
			mIntent.setClass(mContext, MapActivity.class);
			// Flag 0 uses the doctor coordinates from the response; otherwise the stored user
			// location is copied under the "Around_" keys.
			if (Flag == 0) {
				share.saveInfo("Around_lng", longitude);
				share.saveInfo("Around_lat", latitude);
				Log.d("Run", "000000000000"+longitude+","+latitude);
			} else {
				String latitude1 = share.getInfo("latitude");
				String longitude1 = share.getInfo("longitude");
				share.saveInfo("Around_lat", latitude1);
				share.saveInfo("Around_lng", longitude1);
				Log.d("Run", "111111111111"+longitude1+","+latitude1);
			}
			// The title text for the map, stored alongside the coordinates before the activity
			// starts.
			share.saveInfo("Around_address", hospitalName);
			startActivity(mIntent);
			break;
		case R.id.ll_doctor_zhuanye:
			// Opens the specialty screen for this doctorId.
			mIntent.setClass(mContext, DocZhuanyeActivity.class);
			mIntent.putExtra("doctorId", doctorId);
			startActivity(mIntent);
			break;
		}
	}

}
