/*
 * Shows one hospital department. It first fills the header from whichever bean the launching
 * Intent carried, then asks the server for live details and the newest comment and lays those over
 * the header. onCreate reads the hospital id and name from preferences, binds the views, fills
 * them from the extras and opens a progress dialog. onResume posts the detail request each time
 * the screen returns, and the success listener closes the dialog. departmentId, set in setData,
 * keys that request and most click actions. latitude, longitude and isCollect are filled from the
 * response and drive the map and collect clicks.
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
import com.bm.ghospital.bean.CouresDetail;
import com.bm.ghospital.bean.MyCollectDepartmentlistBean;
import com.bm.ghospital.bean.MyCommentBean;
import com.bm.ghospital.bean.courseMessage;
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

import java.util.HashMap;

/**
 * @Description:科室详情
 */
public class CourseDetailActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private ImageView iv_title_back;
    private TextView iv_title_name;
    private TextView tv_coures_name;
    private TextView tv_course_doctor;//名医
    private TextView tv_hospital_diss_content;
    private RatingBar rb_coures_app;//好评率
    private TextView tv_coures_grade;//评分
    private TextView tv_coures_diss;//网友点评
    private TextView tv_coures_shuiping;
    private TextView tv_coures_huanjing;
    private TextView tv_coures_yingshi;
    private TextView tv_coures_fuwu;
    private TextView tv_coures_chuanwei;
    private TextView tv_course_diss;//科室点评标题
    private TextView tv_user_name;//用户名
    private TextView tv_more_diss;
    private RatingBar rb_hop_app;//好评率
    private TextView tv_rating_size;//评分
    private LinearLayout ll_course_diss_show;
    private Button btn_comment;
    private LinearLayout ll_comment;


    private LinearLayout ll_course_keshi;
    private LinearLayout ll_course_mingyi;
    private LinearLayout ll_course_around;

    private ImageView iv_title_collect;
    private ImageView iv_title_share;
    private ImageView iv_coures_picture;
    private ImageView iv_net_image;
    private String hospitalId = "";
    private String hospitalName = "";
    /**
     * Preference helper used both to read the hospital id and name and to publish values such as
     * "courseName", "hospital_distance" and the map coordinates under fixed keys.
     */
    SharedPreferencesUtils share = new SharedPreferencesUtils();
    private String courseName = "";
    /**
     * Null until setData runs in onCreate; onResume runs after onCreate, so the first request
     * already has it.
     */
    private String departmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework requires requestWindowFeature before setContentView, so this call must
        // stay ahead of the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_course_detail);
        mContext = CourseDetailActivity.this;
        hospitalId = share.getInfo("hospitalId");
        hospitalName = share.getInfo("hospitalName");
        // initView must run before setData, because setData writes straight into the bound views.
        initView();
        setData();
        // The dialog is closed only by the success listener of the request that onResume sends.
        DialogUtils.showProgressDialog("正在加载", mContext);
    }

    /**
     * Filled only from the detail response, so both stay null until the first successful reply
     * arrives.
     */
    private String latitude;
    private String longitude;

    @Override
    protected void onResume() {
        super.onResume();
        // Writes the "hopFlag" preference to "1" on every resume, not just on first creation.
        share.saveInfo("hopFlag", "1");
        // Refetching on each resume refreshes the newest comment, comment count and collection
        // state after the user comes back from another screen.
        getData(departmentId);

    }

    /**
     * 设置数据
     */
    private void setData() {
        // Three extras are checked in order: "citem", then "comitem", then "item". The first
        // non-null one supplies the data, and the last branch expects "item" to be present because
        // it is used without a null check.
        Intent mIntent = getIntent();
        courseMessage course = (courseMessage) mIntent.getExtras().get("item");
        MyCollectDepartmentlistBean coursec = (MyCollectDepartmentlistBean) mIntent.getExtras().get("citem");
        MyCommentBean comitem = (MyCommentBean) mIntent.getExtras().getSerializable("comitem");
        String gradeSum;
        String departmentItem1;
        String departmentItem2;
        String departmentItem3;
        String departmentItem4;
        String departmentItem5;
        String picture;
        if (coursec != null) {
            Log.e("hospital_distance", coursec.distance + "");
            // The distance is stored only when non-empty, so an empty value keeps whatever
            // distance was saved before.
            if (!TextUtils.isEmpty(coursec.distance)) {
                share.saveInfo("hospital_distance", coursec.distance);
            }
            departmentId = coursec.id;
            courseName = coursec.name;
            String doctorNum = coursec.doctorNum;
            gradeSum = coursec.gradeSum;
            int commentNum = coursec.commentNum;
            departmentItem1 = coursec.departmentItem1;
            departmentItem2 = coursec.departmentItem2;
            departmentItem3 = coursec.departmentItem3;
            departmentItem4 = coursec.departmentItem4;
            departmentItem5 = coursec.departmentItem5;
            picture = coursec.picture;
        } else if (comitem != null) {
            // The comment bean keeps the department under object-prefixed fields: objectId is the
            // department id and objectItem1 to objectItem5 are the five scores.
            departmentId = comitem.objectId;
            courseName = comitem.departmentName;
            String doctorNum = String.valueOf(comitem.doctorNum);
            gradeSum = String.valueOf(comitem.gradeSum);
            int commentNum = comitem.commentNum;
            departmentItem1 = comitem.objectItem1;
            departmentItem2 = comitem.objectItem2;
            departmentItem3 = comitem.objectItem3;
            departmentItem4 = comitem.objectItem4;
            departmentItem5 = comitem.objectItem5;
            picture = comitem.picture;
            if (!TextUtils.isEmpty(comitem.distance)) {
                share.saveInfo("hospital_distance", comitem.distance);
            }
        } else {
            System.out.println("============" + course.distance);
            if (!TextUtils.isEmpty(course.distance)) {
                share.saveInfo("hospital_distance", course.distance);
            }
            departmentId = course.id;
            // Falls back to departmentName when name is empty. For example, name "" with
            // departmentName "Cardiology" shows "Cardiology".
            if (TextUtils.isEmpty(course.name)) {
                courseName = course.departmentName;
            } else {
                courseName = course.name;
            }
            String doctorNum = course.doctorNum;
            gradeSum = course.gradeSum;
            int commentNum = course.commentNum;
            departmentItem1 = course.departmentItem1;
            departmentItem2 = course.departmentItem2;
            departmentItem3 = course.departmentItem3;
            departmentItem4 = course.departmentItem4;
            departmentItem5 = course.departmentItem5;
            picture = course.picture;
        }
        // With no picture URL the image view keeps whatever the layout put there.
        if (!TextUtils.isEmpty(picture)) {
            ImageLoader.getInstance().displayImage(picture, iv_coures_picture, CommentUtils.getSpecialOptions(), null);
        }
        // Published to preferences so the name can be read back under "courseName".
        share.saveInfo("courseName", courseName);
        tv_coures_name.setText(courseName);
        if (!TextUtils.isEmpty(gradeSum)) {
            // The grade text is parsed and halved for the stars, so "8.6" gives 4.3. Text that is
            // not a number makes parseFloat throw NumberFormatException.
            rb_coures_app.setRating(Float.parseFloat(gradeSum) / 2);
        }
        tv_coures_grade.setText(gradeSum);
        // Each score is shown after a fixed label. A score of "9" on the first item displays as
        // "资源9".
        tv_coures_shuiping.setText("资源" + departmentItem1);
        tv_coures_huanjing.setText("环境" + departmentItem2);
        tv_coures_yingshi.setText("隐私" + departmentItem3);
        tv_coures_fuwu.setText("服务" + departmentItem4);
        tv_coures_chuanwei.setText("床位" + departmentItem5);
        // The name from preferences is shown now and may be replaced by the hospitalName in the
        // server reply.
        iv_title_name.setText(hospitalName);
        // Plays a one-second pulse animation on the title.
        YoYo.with(Techniques.Pulse).duration(1000).playOn(iv_title_name);
    }

    /**
     * 获取数据
     */
    private void getData(String departmentId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("departmentId", departmentId);
        // userId is added only when a user is logged in; otherwise the request carries
        // departmentId alone.
        if (GHApplication.user != null) {
            param.put("userId", GHApplication.user.userId);
        }
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        // Posts to Urls.COURSEDETAIL, parsing BaseData with CouresDetail as the data type. No
        // error listener is passed, so only a success closes the progress dialog.
        request.HttpVolleyRequestPost(Urls.COURSEDETAIL, param, BaseData.class, CouresDetail.class, successListenen(), null);
    }

    /**
     * Defaults to false. Server replies of "Y" or "N" set it, and each collect tap flips it.
     */
    private boolean isCollect;

    /**
     * 请求成功回调
     */
    private Response.Listener<BaseData> successListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // The dialog is closed before the null check, so it also goes away when the reply
                // has no department.
                DialogUtils.cancleProgressDialog();
                // When department is null, every screen update below is skipped and the header
                // keeps the Intent values.
                if (response.data.department != null) {
                    System.out.println(response.data.department);
                    String id = response.data.department.id;
                    String commentId = response.data.department.commentId;
                    String commentContent = response.data.department.commentContent;
                    String commentGradeSum = response.data.department.commentGradeSum;
                    String commentUserHead = response.data.department.commentUserHead;
                    String commentUserNickname = response.data.department.commentUserNickname;
                    int commentNum = response.data.department.commentNum;
                    String isCollection = response.data.department.isCollection;
                    longitude = response.data.department.longitude;
                    latitude = response.data.department.latitude;
                    // The doctor count is added to the section title only when non-empty. "12"
                    // shows as "名医风采（12）".
                    if (!TextUtils.isEmpty(response.data.department.doctorNum)) {
                        tv_course_doctor.setText("名医风采（" + response.data.department.doctorNum + "）");
                    }
                    if (!TextUtils.isEmpty(response.data.department.hospitalName)) {
                        // The server name replaces the preference value, and later clicks that
                        // pass hospitalName use this one.
                        hospitalName = response.data.department.hospitalName;
                        iv_title_name.setText(hospitalName);
                    }
                    // Only "Y" and "N" change state. Any other non-empty value leaves both
                    // isCollect and the icon as they were.
                    if (!TextUtils.isEmpty(isCollection)) {
                        if ("Y".equals(isCollection)) {
                            isCollect = true;
                            iv_title_collect.setImageResource(R.drawable.love);
                        } else if ("N".equals(isCollection)) {
                            isCollect = false;
                            iv_title_collect.setImageResource(R.drawable.collect);
                        }
                    }
                    setMessage(id, commentId, commentContent, commentGradeSum, commentUserHead, commentUserNickname, commentNum);

                }
            }
        };
    }

    /**
     * Fills the newest-comment card and the comment counts from values taken out of the detail
     * reply.
     */
    private void setMessage(String id, String commentId, String commentContent, String commentGradeSum, String commentUserHead, String commentUserNickname, int commentNum) {
        tv_user_name.setText(commentUserNickname);
        if (!TextUtils.isEmpty(commentUserHead)) {
            // The loader shows the avatar, and onLoadingComplete then swaps in a round copy made
            // by NetPictureUtils.toRoundBitmap. The other callbacks do nothing.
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
        if (!TextUtils.isEmpty(commentGradeSum)) {
            // The comment grade is halved the same way as the department grade, so "7" gives 3.5
            // stars.
            rb_hop_app.setRating(Float.parseFloat(commentGradeSum) / 2);
        }
        tv_rating_size.setText(commentGradeSum + "");
        tv_hospital_diss_content.setText(commentContent);
        tv_coures_diss.setText(commentNum + "");
        tv_course_diss.setText("网友点评（" + commentNum + "）");
        // The card is only ever made visible here, never hidden, so once shown it stays visible on
        // later resumes even if the count drops to 0.
        if (commentNum > 0) {
            ll_course_diss_show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //标题
        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        iv_title_name = (TextView) findViewById(R.id.iv_title_name);
        iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
        // The collect and share icons are made visible in code, and the click wiring below relies
        // on that.
        iv_title_collect.setVisibility(View.VISIBLE);
        iv_title_share = (ImageView) findViewById(R.id.iv_title_share);
        iv_title_share.setVisibility(View.VISIBLE);
        //科室简介
        iv_coures_picture = (ImageView) findViewById(R.id.iv_coures_picture);
        tv_coures_name = (TextView) findViewById(R.id.tv_coures_name);
        tv_course_doctor = (TextView) findViewById(R.id.tv_course_doctor);
        rb_coures_app = (RatingBar) findViewById(R.id.rb_coures_app);
        tv_coures_grade = (TextView) findViewById(R.id.tv_coures_grade);
        tv_coures_diss = (TextView) findViewById(R.id.tv_coures_diss);
        tv_coures_shuiping = (TextView) findViewById(R.id.tv_coures_shuiping);
        tv_coures_huanjing = (TextView) findViewById(R.id.tv_coures_huanjing);
        tv_coures_yingshi = (TextView) findViewById(R.id.tv_coures_yingshi);
        tv_coures_fuwu = (TextView) findViewById(R.id.tv_coures_fuwu);
        tv_coures_chuanwei = (TextView) findViewById(R.id.tv_coures_chuanwei);
        //科室点评
        tv_course_diss = (TextView) findViewById(R.id.tv_course_diss);
        iv_net_image = (ImageView) findViewById(R.id.iv_net_image);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        // The rb_hop_app field is bound to the view with id rb_net_app.
        rb_hop_app = (RatingBar) findViewById(R.id.rb_net_app);
        tv_rating_size = (TextView) findViewById(R.id.tv_rating_size);
        tv_hospital_diss_content = (TextView) findViewById(R.id.tv_hospital_diss_content);
        tv_more_diss = (TextView) findViewById(R.id.tv_more_diss);
        //周边服务
        ll_course_keshi = (LinearLayout) findViewById(R.id.ll_course_keshi);
        ll_course_mingyi = (LinearLayout) findViewById(R.id.ll_course_mingyi);
        ll_course_around = (LinearLayout) findViewById(R.id.ll_course_around);
        ll_course_diss_show = (LinearLayout) findViewById(R.id.ll_course_diss_show);

        //评价
        btn_comment = (Button) findViewById(R.id.btn_comment);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        // All nine clickable views share this activity as their listener and are told apart by id
        // in onClick.
        iv_title_collect.setOnClickListener(this);
        iv_title_share.setOnClickListener(this);
        iv_title_back.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
        ll_course_keshi.setOnClickListener(this);
        ll_course_mingyi.setOnClickListener(this);
        ll_course_around.setOnClickListener(this);
        ll_course_diss_show.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is made per click and filled only by the cases that open another screen.
        Intent mIntent = new Intent();
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_title_collect:
                // When not yet collected, the filled icon is shown before the request is sent. The
                // request uses actionType "add" and objectType "1"; the toast appears only from
                // the success listener.
                if (isCollect == false) {
                    if (GHApplication.user != null) {
                        iv_title_collect.setImageResource(R.drawable.love);
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("userId", GHApplication.user.userId);
                        param.put("objectId", departmentId + "");
                        param.put("objectType", "1");
                        param.put("actionType", "add");
                        ServiceHttp s = new ServiceHttp(mContext, Urls.ADDCOLLECTION, param, new Response.Listener<BaseData>() {
                            @Override
                            public void onResponse(BaseData response) {
                                Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        s.getData();
                    } else {
                        // Without a logged-in user no request is sent and a login prompt is shown
                        // instead.
                        DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录", "稍后");
                    }
                } else {
                    // The outline icon is set before the login check, so it changes even when no
                    // cancel request is sent.
                    iv_title_collect.setImageResource(R.drawable.collect);
                    if (GHApplication.user != null) {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("userId", GHApplication.user.userId);
                        param.put("objectId", departmentId + "");
                        param.put("objectType", "1");
                        param.put("actionType", "cancel");
                        ServiceHttp s = new ServiceHttp(mContext, Urls.ADDCOLLECTION, param, new Response.Listener<BaseData>() {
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
                // The flag is flipped after either branch, whether or not a request was sent.
                isCollect = !isCollect;
                break;
            case R.id.iv_title_share:
                // Shares the share_content string resource and passes an empty string as the third
                // argument.
                CommentUtils.share(this, getResources().getString(R.string.share_content), "");
                break;
            case R.id.ll_course_diss_show:
                // Opens the full comment list with tag 1, the department id, and the hospital name
                // as the title.
                mIntent.setClass(mContext, DissActivity.class);
                mIntent.putExtra("tag", 1);
                mIntent.putExtra("departmentId", departmentId);
                mIntent.putExtra("titleName",hospitalName);
                startActivity(mIntent);
                break;
            case R.id.ll_course_keshi:
                // Opens HospitalHomeActivity with flag 0 and the title "科室信息", keyed by
                // department.
                mIntent.setClass(mContext, HospitalHomeActivity.class);
                mIntent.putExtra("title", "科室信息");
                mIntent.putExtra("flag", 0);
                mIntent.putExtra("departmentId", departmentId);
                startActivity(mIntent);
                break;
            case R.id.ll_course_mingyi:
                // Opens the same screen with flag 2, also passing the hospital name and id.
                mIntent.setClass(mContext, HospitalHomeActivity.class);
                mIntent.putExtra("flag", 2);
                mIntent.putExtra("hospitalName", hospitalName);
                mIntent.putExtra("hospitalId", hospitalId);
                mIntent.putExtra("departmentId", departmentId);
                startActivity(mIntent);
                break;
            case R.id.ll_course_around:
                mIntent.setClass(mContext, MapActivity.class);
                // Coordinates and the address go through preferences rather than Intent extras, so
                // MapActivity is started with none. Before the first reply the coordinates passed
                // here are null.
                share.saveInfo("Around_lat", latitude);
                share.saveInfo("Around_lng", longitude);
                share.saveInfo("Around_address",hospitalName);
                startActivity(mIntent);
                break;
            // The comment button and the comment row act the same: they open CommentActivity with
            // flag 1 if a user is logged in, and show the login prompt otherwise.
            case R.id.btn_comment:
            case R.id.ll_comment:
                if (GHApplication.user != null) {
                    mIntent.setClass(mContext, CommentActivity.class);
                    mIntent.putExtra("flag", 1);
                    mIntent.putExtra("departmentId", departmentId);
                    startActivity(mIntent);
                } else {
                    DigUtils.DialogToast(mContext, "您还未登录,是否现在登录?", "登录", "稍后");
                }
                break;
            default:
                break;
        }
    }
}
