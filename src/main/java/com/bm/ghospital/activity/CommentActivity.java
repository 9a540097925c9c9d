/*
 * Shows a screen for rating a hospital, department, doctor or examination center on five items,
 * then posts the rating and a written comment to the server. onCreate reads the target ids and a
 * kind flag from the launching Intent, binds the views and listeners, and requests the five grade
 * items for that kind. The response fills the five item labels and keeps the items, whose
 * fieldName values later become the parameter names for the scores. Each rating-bar change turns
 * stars into a score, then recomputes the sum and the read-only total bar. The submit button
 * checks that all five items are scored and the comment is short enough, picks the id key and URL
 * from the flag, posts, and closes the screen on success.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.GetGradeItem;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentActivity extends Activity implements OnClickListener{

	private ImageView iv_title_back;
	private TextView iv_title_name;
	private ImageView iv_title_collect;
	private RatingBar rb_total_app;
	private TextView tv_total_app;
	private TextView tv_one;
	private RatingBar rb_leve,rb_ethics,rb_manner,rb_order,rb_medical;
	private TextView tv_leve,tv_ethics,tv_manner,tv_order,tv_medical;
	private TextView tv_two,tv_three,tv_four,tv_five;
	private EditText et_my_appraise;
	private Button btn_submit;
	private Context mContext;
	/**
	 * Each item score is 0 until its bar is touched, then an even value from 2 to 10 (twice the
	 * star count); rbTotalScore is their sum, 0 to 50.
	 */
	private float rbTotalScore = 0,rbLeveScore = 0,rbEthicsScore = 0,rbMannerScore = 0,rbOrderScore = 0,rbMedicalScore = 0;
	/**
	 * tag comes from the "flag" extra and chooses the target kind (0 to 3) for both the grade-item
	 * request and the submit URL.
	 */
	private int tag = 0,hospitalId = 0;
	private String departmentId = "",doctorId = "",physicalcenterId = "",userId = "";
	/**
	 * Grade items from the server, in the order of the five rating rows; position i names row i
	 * and supplies the score key for bar i on submit.
	 */
	private List<GetGradeItem> list = new ArrayList<GetGradeItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_diss);
		mContext = this;
		Intent mIntent = getIntent();
		// getExtras() is read for every key, so this screen expects to be started with extras; a
		// missing hospitalId becomes 0.
		hospitalId = mIntent.getExtras().getInt("hospitalId",0);
		departmentId = mIntent.getExtras().getString("departmentId");
		doctorId = mIntent.getExtras().getString("doctorId");
		physicalcenterId = mIntent.getExtras().getString("physicalcenterId");
		tag = mIntent.getExtras().getInt("flag",0);
		initView();
		// The dialog stays up until the grade-item response arrives and successgetListenen closes
		// it.
		DialogUtils.showProgressDialog("正在加载", mContext);
		getName(tag+"");
	}
	
	private void getName(String type){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// The reply is parsed into BaseData, with data.result holding GetGradeItem entries.
		request.HttpVolleyRequestPost(Urls.GETGRADEITEM,param, BaseData.class, GetGradeItem.class, successgetListenen(), null);
	}
    private Response.Listener<BaseData> successgetListenen(){
		
		return new Listener<BaseData>() {
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
			    // The list is replaced, not appended to, and the first five names go to the five
			    // row labels in order.
			    if (response.data.result != null) {
			    	list.clear();
					list.addAll(response.data.result);
					settextName(list.get(0).name,list.get(1).name,list.get(2).name,list.get(3).name,list.get(4).name);
			    }
			}
		};
	}
	/**
	 * 初始化监听
	 */
	private void initListener() {
		iv_title_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// Every bar shares the same listener logic, which tells the bars apart by view id.
		rb_leve.setOnRatingBarChangeListener(new RatingBarListener());
		rb_ethics.setOnRatingBarChangeListener(new RatingBarListener());
		rb_manner.setOnRatingBarChangeListener(new RatingBarListener());
		rb_order.setOnRatingBarChangeListener(new RatingBarListener());
		rb_medical.setOnRatingBarChangeListener(new RatingBarListener());
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_name.setText("添加点评");
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_collect.setVisibility(View.INVISIBLE);
		rb_total_app = (RatingBar) findViewById(R.id.rb_total_app);
		// The total bar takes no user input; only RatingBarListener sets it from the sum of the
		// item scores.
		rb_total_app.setEnabled(false);
		tv_total_app = (TextView) findViewById(R.id.tv_total_app);
		tv_one = (TextView) findViewById(R.id.tv_one);
		rb_leve = (RatingBar) findViewById(R.id.rb_leve);
		tv_leve = (TextView) findViewById(R.id.tv_leve);
		tv_two = (TextView) findViewById(R.id.tv_two);
		rb_ethics = (RatingBar) findViewById(R.id.rb_ethics);
		tv_ethics = (TextView) findViewById(R.id.tv_ethics);
		tv_three = (TextView) findViewById(R.id.tv_three);
		rb_manner = (RatingBar) findViewById(R.id.rb_manner);
		tv_manner = (TextView) findViewById(R.id.tv_manner);
		tv_four = (TextView) findViewById(R.id.tv_four);
		rb_order = (RatingBar) findViewById(R.id.rb_order);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_five = (TextView) findViewById(R.id.tv_five);
		rb_medical = (RatingBar) findViewById(R.id.rb_medical);
		tv_medical = (TextView) findViewById(R.id.tv_medical);
		et_my_appraise = (EditText) findViewById(R.id.et_my_appraise);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// The logged-in user's id is kept here and sent with the submission.
		userId = GHApplication.user.userId;
		Log.e("userId", userId);
		initListener();
	}

	@Override
	public void onClick(View v) {
		// Trimming happens before the 300-character check, so leading and trailing whitespace is
		// not counted.
		String content = et_my_appraise.getText().toString().trim();
		String URL = "";
		String TyptId = "",TyptValue = "";
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.btn_submit:
			// A score of 0 means that bar has not been rated yet, because the listener never
			// stores 0 after a change. Each unrated bar gets the same message.
			if (rbLeveScore == 0.0f) {
				Toast.makeText(mContext, "必须点评星才能提交评论!", Toast.LENGTH_SHORT).show();
			}else if (rbEthicsScore == 0.0f) {
				Toast.makeText(mContext, "必须点评星才能提交评论!", Toast.LENGTH_SHORT).show();
			}else if (rbMannerScore == 0.0f) {
				Toast.makeText(mContext, "必须点评星才能提交评论!", Toast.LENGTH_SHORT).show();
			}else if (rbOrderScore == 0.0f) {
				Toast.makeText(mContext, "必须点评星才能提交评论!", Toast.LENGTH_SHORT).show();
			}else if (rbMedicalScore == 0.0f) {
				Toast.makeText(mContext, "必须点评星才能提交评论!", Toast.LENGTH_SHORT).show();
			}else if (content.length() > 300) {
				Toast.makeText(mContext, "评论字数不能超过300……", Toast.LENGTH_SHORT).show();
			}else {
				// The kind decides the id parameter name, its value and the endpoint. For example,
				// tag 2 sends doctorId with the doctor id to Urls.DISSDOCTOR.
				switch (tag) {
				case 0:
					TyptId = "hospitalId";
					TyptValue = hospitalId+"";
					URL = Urls.DISSHOP;
					break;
				case 1:
					TyptId = "departmentId";
					TyptValue = departmentId;
					URL = Urls.DISSCOUSR;
					break;
				case 2:
					TyptId = "doctorId";
					TyptValue = doctorId;
					URL = Urls.DISSDOCTOR;
					break;
				case 3:
					TyptId = "physicalcenterId";
					TyptValue = physicalcenterId;
					URL = Urls.DISSEXAM;
					break;

				default:
					break;
				}
				// Submitting needs exactly five loaded grade items; before the item request has
				// filled the list, tapping submit does nothing.
				if (list.size() == 5) {
					upData(TyptId,TyptValue,list.get(0).fieldName,list.get(1).fieldName,list.get(2).fieldName,list.get(3).fieldName,list.get(4).fieldName,userId,content,URL);
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * rbLeve through rbMedical hold server field names taken from the grade items, not scores. The
	 * scores come from the activity's fields.
	 */
	private void upData(String type,String typeValue,String rbLeve,String rbEthics,String rbManner,String rbOrder,String rbMedical,String userId,String content,String URL) {
		DialogUtils.showProgressDialog("正在加载", mContext);
		System.out.println(type+"=="+typeValue+"=="+rbTotalScore/5.0f+"=="+rbLeveScore+"=="+rbEthicsScore+"=="+rbMannerScore+"=="+rbOrderScore+"=="+rbMedicalScore);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(type, typeValue);
		// gradeSum is the mean of the five item scores. For example, five bars at 3 stars each
		// give 6 points, a sum of 30, and 30/5 = "6.0".
		param.put("gradeSum", rbTotalScore/5.0f+"");
		// Each score goes under its item's fieldName as a float string, such as "8.0" for four
		// stars.
		param.put(rbLeve, rbLeveScore+"");
		param.put(rbEthics, rbEthicsScore+"");
		param.put(rbManner, rbMannerScore+"");
		param.put(rbOrder, rbOrderScore+"");
		param.put(rbMedical, rbMedicalScore+"");
		param.put("userId", userId);
		param.put("content", content);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(URL,param, BaseData.class, null, successListenen(), null);
	}
	private Response.Listener<BaseData> successListenen(){
		
		return new Listener<BaseData>() {
			public void onResponse(BaseData response) {
				// Success is taken as any parsed response: the dialog closes, a toast shows, and
				// the screen finishes.
				DialogUtils.cancleProgressDialog();
				Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	}
	
	private void settextName(String nameOne,String nameTwo,String nameThree,String nameFour,String nameFive) {
		tv_one.setText(nameOne+"");
		tv_two.setText(nameTwo+"");
		tv_three.setText(nameThree+"");
		tv_four.setText(nameFour+"");
		tv_five.setText(nameFive+"");
	}
		
		/**
		 * Turns one bar's rating into its row label and score. index picks the row from 0 to 4,
		 * and n whole stars give score 2n with a matching label.
		 */
		private void settextVlue(int index, float rating) {
			// The cast drops any fraction, so 2.5 stars counts as 2 stars and 4 points. A value
			// outside 0 to 5 matches no case and leaves the score unchanged.
			int stars = (int) rating;
			Log.e("tag", index + "");
			Log.e("flag", stars + "");
			switch (index) {
			case 0:
				switch (stars) {
				// The zero-star case clears the label and resets the score. The listener turns 0
				// into 1 before calling here, so this case is not reached from it.
				case 0:
					tv_leve.setText("");
					rbLeveScore = 0;
					break;
				case 1:
					tv_leve.setText("非常不满2分");
					rbLeveScore = 2;
					break;
				case 2:
					tv_leve.setText("不满意4分");
					rbLeveScore = 4;
					break;
				case 3:
					tv_leve.setText("一般6分");
					rbLeveScore = 6;
					break;
				case 4:
					tv_leve.setText("满意8分");
					rbLeveScore = 8;
					break;
				case 5:
					tv_leve.setText("非常满意10分");
					rbLeveScore = 10;
					break;

				default:
					break;
				}
				break;

			case 1:
				switch (stars) {
				case 0:
					tv_ethics.setText("");
					rbEthicsScore = 0;
					break;
				case 1:
					tv_ethics.setText("非常不满2分");
					rbEthicsScore = 2;
					break;
				case 2:
					tv_ethics.setText("不满意4分");
					rbEthicsScore = 4;
					break;
				case 3:
					tv_ethics.setText("一般6分");
					rbEthicsScore = 6;
					break;
				case 4:
					tv_ethics.setText("满意8分");
					rbEthicsScore = 8;
					break;
				case 5:
					tv_ethics.setText("非常满意10分");
					rbEthicsScore = 10;
					break;

				default:
					break;
				}
				break;
			case 2:
				switch (stars) {
				case 0:
					tv_manner.setText("");
					rbMannerScore = 0;
					break;
				case 1:
					tv_manner.setText("非常不满2分");
					rbMannerScore = 2;
					break;
				case 2:
					tv_manner.setText("不满意4分");
					rbMannerScore = 4;
					break;
				case 3:
					tv_manner.setText("一般6分");
					rbMannerScore = 6;
					break;
				case 4:
					tv_manner.setText("满意8分");
					rbMannerScore = 8;
					break;
				case 5:
					tv_manner.setText("非常满意10分");
					rbMannerScore = 10;
					break;

				default:
					break;
				}
				break;
			case 3:
				switch (stars) {
				case 0:
					tv_order.setText("");
					rbOrderScore = 0;
					break;
				case 1:
					tv_order.setText("非常不满2分");
					rbOrderScore = 2;
					break;
				case 2:
					tv_order.setText("不满意4分");
					rbOrderScore = 4;
					break;
				case 3:
					tv_order.setText("一般6分");
					rbOrderScore = 6;
					break;
				case 4:
					tv_order.setText("满意8分");
					rbOrderScore = 8;
					break;
				case 5:
					tv_order.setText("非常满意10分");
					rbOrderScore = 10;
					break;

				default:
					break;
				}
				break;
			case 4:
				switch (stars) {
				case 0:
					tv_medical.setText("");
					rbMedicalScore = 0;
					break;
				case 1:
					tv_medical.setText("非常不满2分");
					rbMedicalScore = 2;
					break;
				case 2:
					tv_medical.setText("不满意4分");
					rbMedicalScore = 4;
					break;
				case 3:
					tv_medical.setText("一般6分");
					rbMedicalScore = 6;
					break;
				case 4:
					tv_medical.setText("满意8分");
					rbMedicalScore = 8;
					break;
				case 5:
					tv_medical.setText("非常满意10分");
					rbMedicalScore = 10;
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
		
		class RatingBarListener implements OnRatingBarChangeListener{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				float Score;
				System.out.println(fromUser+"====fromUser");
				switch (ratingBar.getId()) {
				case R.id.rb_leve:
					Log.e("ratingBar", "就医环境");
					System.out.println("rating ---->rb_leve"+rating);
					// A bar dragged back to zero is pushed up to one star, so a rated item stays
					// at 2 points or more and keeps the submit check passing.
					if (rating == 0.0) {
						Score = 1.0f;
						rating = Score;
						rb_leve.setRating(Score);
					}
					settextVlue(0, rating);
					break;
				case R.id.rb_ethics:
					Log.e("ratingBar", "诊疗流程");
					if (rating == 0.0) {
						Score = 1.0f;
						rating = Score;
						rb_ethics.setRating(Score);
					}
					settextVlue(1, rating);
					System.out.println("rating ---->rb_ethics"+rating);
					break;
				case R.id.rb_manner:
					if (rating == 0.0) {
						Score = 1.0f;
						rating = Score;
						rb_manner.setRating(Score);
					}
					settextVlue(2, rating);
					Log.e("ratingBar", "医疗价格");
					break;
				case R.id.rb_order:
					if (rating == 0.0) {
						Score = 1.0f;
						rating = Score;
						rb_order.setRating(Score);
					}
					settextVlue(3, rating);
					Log.e("ratingBar", "设备设施");
					break;
				case R.id.rb_medical:
					if (rating == 0.0) {
						Score = 1.0f;
						rating = Score;
						rb_medical.setRating(Score);
					}
					settextVlue(4, rating);
					Log.e("ratingBar", "导诊服务");
					break;

				default:
					break;
				}
				
				// The sum is rebuilt from all five fields on every change, so it always matches
				// the current bars.
				rbTotalScore = rbLeveScore+rbEthicsScore+rbMannerScore+rbOrderScore+rbMedicalScore;
				// rbTotalScore/10 turns the 0–50 sum into a 0–5 star value. Below 0.5 stars, for
				// example one bar at 1 star (sum 2, value 0.2), the bar shows the value and the
				// label is cleared.
				if (0.5>rbTotalScore/10.0f  &&  rbTotalScore/10.0f  >= 0) {
					rb_total_app.setRating( rbTotalScore/10.0f);
					tv_total_app.setText("");
				}

				// Each band names the overall mood, and the label shows sum/5. For example, a sum
				// of 30 gives 3.0 stars, which falls in the 2.5 to 3.5 band, so the bar shows 3.0
				// and the label reads "一般6.0分".
				if (1.4 > rbTotalScore/10.0f && rbTotalScore/10.0f >= 0.5) {
					rb_total_app.setRating( rbTotalScore/10.0f);
					tv_total_app.setText("非常不满"+rbTotalScore/5.0f+"分");
				}else if (2.5>rbTotalScore/10.0f  &&  rbTotalScore/10.0f  >= 1.5) {
					rb_total_app.setRating( rbTotalScore/10.0f);
					tv_total_app.setText("不满意"+rbTotalScore/5.0f+"分");
				}else if (3.5>rbTotalScore/10.0f  &&  rbTotalScore/10.0f  >= 2.5) {
					rb_total_app.setRating( rbTotalScore/10.0f);
					tv_total_app.setText("一般"+rbTotalScore/5.0f+"分");
				}else if (4.5>rbTotalScore/10.0f  &&  rbTotalScore/10.0f  >= 3.5) {
					rb_total_app.setRating( rbTotalScore/10.0f);
					tv_total_app.setText("满意"+rbTotalScore/5.0f+"分");
				}else if (rbTotalScore/10.0f  >= 4.5) {
					rb_total_app.setRating( rbTotalScore/10.0f);
					tv_total_app.setText("非常满意"+rbTotalScore/5.0f+"分");
				}

				Log.e("rbTotalScore", rbTotalScore+"");
			}
			
		}
}
