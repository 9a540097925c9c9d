/*
 * Shows one hospital's detail screen. onCreate binds the views and opens a progress dialog.
 * onResume fills the summary fields from whichever serializable extra the launching intent
 * carries, then posts the hospital id to the detail endpoint. The success listener closes the
 * dialog, stores the coordinates and the collection state in fields, and passes the newest comment
 * to setData. onClick reads those fields to open the comment, review, detail-tab and map screens,
 * to share, or to toggle the collection. Some of those screens receive their data through
 * SharedPreferencesUtils keys instead of intent extras.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.bean.MyCollectHospitallistBean;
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
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that handles its own clicks: initView registers this instance as the listener on every
 * clickable view, and onClick dispatches by view id.
 */
public class HospitalMessageActivity extends Activity implements
		View.OnClickListener {
	private ImageView iv_title_back,// 头部返回键
			iv_title_collect,// 头部收藏键
			iv_title_share,// 头部分享键
			iv_hospital_picture, //医院图片
			iv_net_image;// 网友点评图片
	private TextView iv_title_name, //头部显示名称
			iv_hospital_name, //医院名称
			tv_hospital_grade,//医院总评
			tv_hospital_diss,//医院总发表多少点评
			tv_hospital_distance,//医院距离
			tv_hospital_environment,//医院环境描述
			tv_hospital_diagnosis,//医院流程描述
			tv_hospital_price,//医院收费描述
			tv_hospital_facility,//医院设施描述
			tv_hospital_service,//医院布局描述
			tv_hosipital_diss,//网友点评发表多少条点评
			tv_user_name,//发表点评用户名称
			tv_hospital_diss_content,//发表点评实际内容
			tv_rating_size,//网友点评评价分值
			tv_more_diss,//查看更多点评
			tv_hospital_course,//医院科室
			tv_hosipital_doctor;//医院名医风采
	private List<HospitalList> list = new ArrayList<HospitalList>();
	private RatingBar rb_hop_app, //医院评价基本显示图
			rb_net_app;//网友点评评价基本显示图
	private LinearLayout ll_hop_diss_show,// 点击显示主页医院的点评页面
			ll_hospital_message, //点击显示医院基本详情
			ll_hospital_around,//显示医院周边地图
			ll_hospital_course,//显示科室
			ll_hospital_doctor,//显示名医风采
			ll_comment;//点评包括星级点评和评论
	private Context mContext;
	private Button btn_comment;//评论
	/**
	 * Set only from the server's "Y"/"N" isCollection flag and flipped in onClick while a user is
	 * logged in; it decides whether a collect tap sends "add" or "cancel".
	 */
	private boolean isCollect;//判断是否已经收藏
	private int hospitalId;//医院id
	/**
	 * latitude and longitude are filled only by the detail response, so they stay null until it
	 * arrives. rankName is not assigned in the comment-bean branch of onResume.
	 */
	private String latitude, longitude, rankName; //医院纬度、经度以及医院等级（如：三甲医院等等）
	/**
	 * Store shared with other screens: values saved here under keys such as "hospital_distance",
	 * "longitude" or "Around_lat" are how this screen hands data to them.
	 */
	SharedPreferencesUtils share = new SharedPreferencesUtils();
	private String hospitalName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉程序界面标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hospital_detail);
		mContext = this;
		initView();
		// The dialog stays up until the detail request's success listener cancels it.
		DialogUtils.showProgressDialog("正在加载",mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the fields are refilled and the detail request is sent again
		// each time the user returns to this screen.
		Intent mIntent = getIntent();
		HospitalList hospital = (HospitalList)mIntent.getExtras().getSerializable("item");
		MyCollectHospitallistBean Chospital = (MyCollectHospitallistBean)mIntent.getExtras().getSerializable("citem");
		MyCommentBean comitem = (MyCommentBean)mIntent.getExtras().getSerializable("comitem");
		String hospitalItem1,hospitalItem2,hospitalItem3,hospitalItem4,hospitalItem5,picture,distance;
		int commentNum,departmentNum,doctorNum;
		String gradeSum;
		// Extras are checked in a fixed order: the collection bean "citem", then the comment bean
		// "comitem", then the list item "item". The last branch runs whenever the first two are
		// absent and dereferences "item" without a check.
		if(Chospital != null){
			hospitalId = Chospital.id;
			hospitalName = Chospital.name;
			rankName = Chospital.rankName;
			hospitalItem1=Chospital.hospitalItem1;
			hospitalItem2=Chospital.hospitalItem2;
			hospitalItem3=Chospital.hospitalItem3;
			hospitalItem4=Chospital.hospitalItem4;
			hospitalItem5=Chospital.hospitalItem5;
			picture=Chospital.picture;
			distance=Chospital.distance;
			share.saveInfo("hospital_distance", distance);
			commentNum=Chospital.commentNum;
			gradeSum=Chospital.gradeSum;
			departmentNum=Chospital.departmentNum;
			doctorNum=Chospital.doctorNum; 
		}else if(comitem!=null){
			// objectId is a string here, and Integer.parseInt throws NumberFormatException if it
			// is not numeric.
			hospitalId = Integer.parseInt(comitem.objectId);
			hospitalName = comitem.hospitalName;
			hospitalItem1=comitem.objectItem1;
			hospitalItem2=comitem.objectItem2;
			hospitalItem3=comitem.objectItem3;
			hospitalItem4=comitem.objectItem4;
			hospitalItem5=comitem.objectItem5;
			picture=comitem.picture;
			distance=comitem.distance;
			share.saveInfo("hospital_distance", distance);
			commentNum=comitem.commentNum;
			// The comment bean's grade is converted with String.valueOf so that it matches the
			// string grade the other two branches read.
			gradeSum=String.valueOf(comitem.gradeSum);
			departmentNum=comitem.departmentNum;
			doctorNum=comitem.doctorNum;
		}else{
			hospitalId = hospital.id;
			hospitalName = hospital.name;
			rankName = hospital.rankName;
			hospitalItem1=hospital.hospitalItem1;
			hospitalItem2=hospital.hospitalItem2;
			hospitalItem3=hospital.hospitalItem3;
			hospitalItem4=hospital.hospitalItem4;
			hospitalItem5=hospital.hospitalItem5;
			picture=hospital.picture;
			distance=hospital.distance;
			share.saveInfo("hospital_distance", distance);
			commentNum=hospital.commentNum;
			gradeSum=hospital.gradeSum;
			departmentNum=hospital.departmentNum;
			doctorNum=hospital.doctorNum;
		}
		// Each of the five item scores is prefixed with its label, such as environment or fees,
		// before it is shown.
		tv_hospital_environment.setText("环境"+hospitalItem1);
		tv_hospital_diagnosis.setText("流程"+hospitalItem2);
		tv_hospital_price.setText("收费"+hospitalItem3);
		tv_hospital_facility.setText("设施"+hospitalItem4);
		tv_hospital_service.setText("布局"+hospitalItem5);
		
		// An empty or null picture URL skips loading. A loaded image is redrawn with a corner
		// radius of 5 before it is set.
		if(!TextUtils.isEmpty(picture)){
			ImageLoader.getInstance().displayImage(picture, iv_hospital_picture, CommentUtils.getSpecialOptions(), new ImageLoadingListener() {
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
			});
		}
		// A non-empty rank is appended in full-width parentheses: name "A" with rank "三甲" shows
		// "A（三甲）".
		if (TextUtils.isEmpty(rankName)) {
			iv_hospital_name.setText(hospitalName);
		} else {
			iv_hospital_name.setText(hospitalName + "（" + rankName + "）");
		}
		iv_title_name.setText(hospitalName);
		YoYo.with(Techniques.Pulse).duration(1000).playOn(iv_title_name);
		// The distance text from the bean is shown with "km" appended and is not formatted.
		tv_hospital_distance.setText(distance+"km");
		
		//医院发表多少条点评
		if(commentNum>0){
			ll_hop_diss_show.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(gradeSum)){
			// The grade is halved before it is set on the rating bar, so "8.6" shows 4.3. A
			// non-numeric grade makes parseFloat throw.
			rb_hop_app.setRating(Float.parseFloat((gradeSum)) / 2);
		}
		tv_hospital_grade.setText(gradeSum);
		tv_hosipital_doctor.setText("名医风采（"+doctorNum+"）");
		tv_hospital_course.setText("科室建设（"+departmentNum+"）");
		
		getData(hospitalId);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Sends the hospital id, plus userId when a user is logged in, as POST parameters. The
	 * response arrives asynchronously on successListenen.
	 */
	private void getData(int hospitalId) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("hospitalId", String.valueOf(hospitalId));
		if (GHApplication.user != null) {
			param.put("userId", GHApplication.user.userId);
		}
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// Only a success listener is supplied, and the response is parsed into BaseData.
		request.HttpVolleyRequestPost(Urls.HOSPITAIDETAIL, param, BaseData.class, null, successListenen(), null);
	}

	/**
	 * Builds the callback that applies the detail response to the screen.
	 */
	private Response.Listener<BaseData> successListenen() {

		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// The dialog is cancelled before the null check, so it also closes when the
				// response has no data.
				DialogUtils.cancleProgressDialog();
				// Only data is checked; data.hospital is dereferenced directly.
				if (response.data!=null) {
					System.out.println(response.data.hospital);
					String address = response.data.hospital.address;
					String commentUserNickname = response.data.hospital.commentUserNickname;
					String commentGradeSum = response.data.hospital.commentGradeSum;
					String commentContent = response.data.hospital.commentContent;
					String commentUserHead = response.data.hospital.commentUserHead;
					String isc = response.data.hospital.isCollection;
					int commentNum = response.data.hospital.commentNum;
					longitude = response.data.hospital.longitude;
					latitude = response.data.hospital.latitude;
					// "Y" shows the collected heart icon and "N" shows the plain icon. An empty or
					// any other value leaves isCollect and the icon as they were.
					if (!TextUtils.isEmpty(isc)) {
						if ("Y".equals(isc)) {
							isCollect = true;
							iv_title_collect.setImageResource(R.drawable.love);
						} else if ("N".equals(isc)) {
							isCollect = false;
							iv_title_collect.setImageResource(R.drawable.collect);
						}
					}
					setData(address, commentUserNickname, commentGradeSum,commentContent, commentUserHead, commentNum);
				}
			}
		};

	}

	/**
	 * Saves the address for other screens to read and fills the latest-comment card. The comment
	 * count overwrites the count shown from the intent bean.
	 */
	private void setData(String address, String commentUserNickname, String commentGradeSum, String commentContent, String commentUserHead, int commentNum) {
		share.saveInfo("tv_hospital_address", address);
		// The commenter's avatar is loaded only for a non-empty URL and converted with
		// toRoundBitmap before it is set.
		if(!TextUtils.isEmpty(commentUserHead)){
			ImageLoader.getInstance().displayImage(commentUserHead, iv_net_image, CommentUtils.getSpecialOptions(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(NetPictureUtils.toRoundBitmap(loadedImage));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		// An empty nickname leaves the view's existing text in place, while the content below is
		// set even when it is empty.
		if (!TextUtils.isEmpty(commentUserNickname)) {
			tv_user_name.setText(commentUserNickname);
		}
		tv_hospital_diss_content.setText(commentContent);
		if(!TextUtils.isEmpty(commentGradeSum)){
			// Same halving as the hospital grade: a comment grade of "9" shows 4.5 on the bar.
			rb_net_app.setRating(Float.parseFloat(commentGradeSum) / 2);
		}
		tv_rating_size.setText(commentGradeSum);
		tv_hospital_diss.setText(commentNum + "");
		tv_hosipital_diss.setText("网友点评（" + commentNum + "）");
		if (commentNum > 0) {
			ll_hop_diss_show.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Binds all views from act_hospital_detail, shows the title bar's collect and share icons, and
	 * routes clicks to onClick.
	 */
	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_share = (ImageView) findViewById(R.id.iv_title_share);
		iv_title_collect.setVisibility(View.VISIBLE);
		iv_title_share.setVisibility(View.VISIBLE);

		iv_hospital_picture = (ImageView) findViewById(R.id.iv_hospital_picture);
		iv_hospital_name = (TextView) findViewById(R.id.iv_hospital_name);
		rb_hop_app = (RatingBar) findViewById(R.id.rb_hop_app);
		tv_hospital_grade = (TextView) findViewById(R.id.tv_hospital_grade);
		tv_hospital_diss = (TextView) findViewById(R.id.tv_hospital_diss);
		tv_hospital_distance = (TextView) findViewById(R.id.tv_hospital_distance);

		tv_hospital_environment = (TextView) findViewById(R.id.tv_hospital_environment);
		tv_hospital_diagnosis = (TextView) findViewById(R.id.tv_hospital_diagnosis);
		tv_hospital_price = (TextView) findViewById(R.id.tv_hospital_price);
		tv_hospital_facility = (TextView) findViewById(R.id.tv_hospital_facility);
		tv_hospital_service = (TextView) findViewById(R.id.tv_hospital_service);

		tv_hosipital_diss = (TextView) findViewById(R.id.tv_hosipital_diss);
		ll_hop_diss_show = (LinearLayout) findViewById(R.id.ll_hop_diss_show);
		iv_net_image = (ImageView) findViewById(R.id.iv_net_image);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_hospital_diss_content = (TextView) findViewById(R.id.tv_hospital_diss_content);
		rb_net_app = (RatingBar) findViewById(R.id.rb_net_app);
		tv_rating_size = (TextView) findViewById(R.id.tv_rating_size);
		tv_more_diss = (TextView) findViewById(R.id.tv_more_diss);
		ll_hospital_message = (LinearLayout) findViewById(R.id.ll_hospital_message);

		ll_hospital_course = (LinearLayout) findViewById(R.id.ll_hospital_course);
		tv_hospital_course = (TextView) findViewById(R.id.tv_hospital_course);
		ll_hospital_doctor = (LinearLayout) findViewById(R.id.ll_hospital_doctor);
		tv_hosipital_doctor = (TextView) findViewById(R.id.tv_hosipital_doctor);
		ll_hospital_around = (LinearLayout) findViewById(R.id.ll_hospital_around);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);

		iv_title_back.setOnClickListener(this);
		iv_title_collect.setOnClickListener(this);
		iv_title_share.setOnClickListener(this);
		ll_hop_diss_show.setOnClickListener(this);
		ll_hospital_message.setOnClickListener(this);
		ll_hospital_course.setOnClickListener(this);
		ll_hospital_doctor.setOnClickListener(this);
		ll_hospital_around.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
	}

	
	/**
	 * Forwards activity results to the UMeng SSO handler registered for the request code, so a
	 * social-login flow started by sharing can complete. Other request codes find no handler and
	 * are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** SSO授权回调 */
		UMSsoHandler ssoHandler = CommentUtils.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears "hospital_distance" before finishing, like the title back button.
		// Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			share.saveInfo("hospital_distance", "");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// One Intent is created per click and configured by the matching case.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		// The card and the button fall through to the same action: a logged-in user opens
		// CommentActivity with flag 0 and the hospital id, and anyone else gets a login prompt.
		case R.id.ll_comment:
		case R.id.btn_comment:
			if (GHApplication.user != null) {
				mIntent.setClass(mContext, CommentActivity.class);
				mIntent.putExtra("flag", 0);
				mIntent.putExtra("hospitalId", hospitalId);
				startActivity(mIntent);
			} else {
				DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录", "稍后");
			}
			break;
		// Opens the review list with tag 0, the hospital id and the name as its title.
		case R.id.ll_hop_diss_show: // 星级点评列表
			mIntent.setClass(mContext, DissActivity.class);
			mIntent.putExtra("tag", 0);
			mIntent.putExtra("hospitalId", hospitalId);
			mIntent.putExtra("titleName", hospitalName);
			startActivity(mIntent);
			break;
			
			
		// The three HospitalHomeActivity cases differ only in flag: 0 for details, 1 for
		// departments, 2 for doctors. Coordinates are saved to preferences first and are still
		// null if the detail response has not arrived yet.
		case R.id.ll_hospital_message://点击进入医院详细信息
			mIntent.setClass(mContext, HospitalHomeActivity.class);
			mIntent.putExtra("flag", 0);
			mIntent.putExtra("hospitalId", hospitalId);
			mIntent.putExtra("hospitalName", hospitalName);
			share.saveInfo("longitude", longitude);
			share.saveInfo("latitude", latitude);
			startActivity(mIntent);
			break;
			
		case R.id.ll_hospital_course://进入科室列表
			mIntent.setClass(mContext, HospitalHomeActivity.class);
			mIntent.putExtra("flag", 1);
			mIntent.putExtra("hospitalId", hospitalId);
			mIntent.putExtra("hospitalName", hospitalName);
			share.saveInfo("longitude", longitude);
			share.saveInfo("latitude", latitude);
			startActivity(mIntent);
			break;
			
		case R.id.ll_hospital_doctor://进入专家名医列表
			mIntent.setClass(mContext, HospitalHomeActivity.class);
			mIntent.putExtra("flag", 2);
			mIntent.putExtra("hospitalId", hospitalId);
			mIntent.putExtra("hospitalName", hospitalName);
			share.saveInfo("longitude", longitude);
			share.saveInfo("latitude", latitude);
			startActivity(mIntent);
			break;
			
			
		// MapActivity gets no extras. It is given the position and label through the "Around_lat",
		// "Around_lng" and "Around_address" keys.
		case R.id.ll_hospital_around:
			mIntent.setClass(mContext, MapActivity.class);
			share.saveInfo("Around_lat", latitude);
			share.saveInfo("Around_lng", longitude);
			share.saveInfo("Around_address", hospitalName);
			startActivity(mIntent);
			break;

		case R.id.iv_title_back:
			share.saveInfo("hospital_distance", "");
			finish();
			break;
		case R.id.iv_title_share:
			// Shares the fixed share_content string through CommentUtils, passing an empty string
			// as the last argument.
			CommentUtils.share(this, getResources().getString(R.string.share_content), "");
			break;
		// The icon is switched before the request is sent, and the toast appears only when the
		// server responds successfully.
		case R.id.iv_title_collect:
			if (!isCollect) {
				if (GHApplication.user != null) {
					iv_title_collect.setImageResource(R.drawable.love);
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", GHApplication.user.userId);
					param.put("objectId", hospitalId+"");
					param.put("objectType", "0");
					param.put("actionType", "add");
					ServiceHttp s = new ServiceHttp(mContext,Urls.ADDCOLLECTION, param,new Response.Listener<BaseData>() {
						@Override
						public void onResponse(BaseData response) {
							Toast.makeText(mContext, "收藏成功",Toast.LENGTH_SHORT).show();
						}
					});
					s.getData();
				} else {
					DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录", "稍后");
				}
			} else {
				if (GHApplication.user != null) {
					iv_title_collect.setImageResource(R.drawable.collect);
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", GHApplication.user.userId);
					param.put("objectId", hospitalId+"");
					param.put("objectType", "0");
					param.put("actionType", "cancel");
					ServiceHttp s = new ServiceHttp(mContext,Urls.ADDCOLLECTION, param,new Response.Listener<BaseData>() {
						@Override
						public void onResponse(BaseData response) {
							Toast.makeText(mContext, "取消收藏成功",Toast.LENGTH_SHORT).show();
						}
					});
					s.getData();
				} else {
					DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录", "稍后");
				}
			}
			// The flag flips only for a logged-in user, right after the request is sent and
			// without waiting for its result, so a logged-out tap leaves the state unchanged.
			if (GHApplication.user != null) {
				isCollect = !isCollect;
			}
			break;
		default:
			break;
		}
	}

}
