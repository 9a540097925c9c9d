/*
 * Shows a help screen of twelve topics, each a clickable header row paired with an answer text
 * that each click shows or hides. onCreate sets the layout, then initTitle sets the title and back
 * icon, then initView looks up the twelve row and text pairs and registers the activity as their
 * click listener. onClick tells the views apart by id. For each topic a boolean flag mirrors
 * whether its text was last made visible, so the flag and the view must change together.
 */
package com.bm.ghospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.ghospital.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Clickable header rows, one per help topic, each paired by name with the TextView of the same
	 * suffix.
	 */
	private LinearLayout ll_help_city, ll_help_login, ll_help_jifen,
			ll_help_collect, ll_help_comment, ll_help_share,
			ll_help_recommend, ll_help_search, ll_help_doctor, ll_help_exam,
			ll_help_medical, ll_help_around;
	/**
	 * Answer texts that clicks on their header rows show or hide.
	 */
	private TextView tv_help_city, tv_help_login, tv_help_jifen,
			tv_help_collect, tv_help_comment, tv_help_share, tv_help_recommend,
			tv_help_search, tv_help_doctor, tv_help_exam, tv_help_medical,
			tv_help_around;

	/**
	 * Per-topic flags for whether the paired text was last set VISIBLE; they start false, so the
	 * first click on any row always takes the show branch, whatever the view's starting visibility
	 * in the layout.
	 */
	private boolean cityShown = false, loginShown = false,
			collectShown = false, commentShown = false, shareShown = false,
			recommendShown = false, searchShown = false, doctorShown = false,
			examShown = false, medicalShown = false, aroundShown = false,
			jifenShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);
		// Both init steps look views up in act_help, so they must run after setContentView; before
		// it findViewById finds nothing.
		initTitle();
		initView();
	}

	private void initTitle() {
		// The title TextView has the id search in this layout and is reused to show the screen
		// title.
		TextView tv_title = (TextView) findViewById(R.id.search);
		tv_title.setText("帮助");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		// The back icon shares onClick with the topic rows; its iv_back case closes the screen.
		iv_back.setOnClickListener(this);
	}

	private void initView() {

		ll_help_city = (LinearLayout) findViewById(R.id.ll_help_city);
		tv_help_city = (TextView) findViewById(R.id.tv_help_city);

		ll_help_login = (LinearLayout) findViewById(R.id.ll_help_login);
		tv_help_login = (TextView) findViewById(R.id.tv_help_login);

		ll_help_jifen = (LinearLayout) findViewById(R.id.ll_help_jifen);
		tv_help_jifen = (TextView) findViewById(R.id.tv_help_jifen);

		ll_help_collect = (LinearLayout) findViewById(R.id.ll_help_collect);
		tv_help_collect = (TextView) findViewById(R.id.tv_help_collect);

		ll_help_comment = (LinearLayout) findViewById(R.id.ll_help_comment);
		tv_help_comment = (TextView) findViewById(R.id.tv_help_comment);

		ll_help_share = (LinearLayout) findViewById(R.id.ll_help_share);
		tv_help_share = (TextView) findViewById(R.id.tv_help_share);

		ll_help_recommend = (LinearLayout) findViewById(R.id.ll_help_recommend);
		tv_help_recommend = (TextView) findViewById(R.id.tv_help_recommend);

		ll_help_search = (LinearLayout) findViewById(R.id.ll_help_search);
		tv_help_search = (TextView) findViewById(R.id.tv_help_search);

		ll_help_doctor = (LinearLayout) findViewById(R.id.ll_help_doctor);
		tv_help_doctor = (TextView) findViewById(R.id.tv_help_doctor);

		ll_help_exam = (LinearLayout) findViewById(R.id.ll_help_exam);
		tv_help_exam = (TextView) findViewById(R.id.tv_help_exam);

		ll_help_medical = (LinearLayout) findViewById(R.id.ll_help_medical);
		tv_help_medical = (TextView) findViewById(R.id.tv_help_medical);

		ll_help_around = (LinearLayout) findViewById(R.id.ll_help_around);
		tv_help_around = (TextView) findViewById(R.id.tv_help_around);

		// All rows share this one listener, so a new topic needs a field pair, a lookup, a
		// registration here and its own case in onClick.
		ll_help_city.setOnClickListener(this);
		ll_help_login.setOnClickListener(this);
		ll_help_jifen.setOnClickListener(this);
		ll_help_collect.setOnClickListener(this);
		ll_help_comment.setOnClickListener(this);
		ll_help_share.setOnClickListener(this);
		ll_help_recommend.setOnClickListener(this);
		ll_help_search.setOnClickListener(this);
		ll_help_doctor.setOnClickListener(this);
		ll_help_exam.setOnClickListener(this);
		ll_help_medical.setOnClickListener(this);
		ll_help_around.setOnClickListener(this);
	}

	/*
	 * 点击事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Every topic case uses the same toggle: a true flag hides the text with GONE and clears
		// the flag, otherwise the flag is set and the text shown. GONE rather than INVISIBLE frees
		// the text's space so the rows below move up. Example: two clicks on the city row show and
		// then hide tv_help_city, leaving cityShown false again.
		switch (v.getId()) {
		case R.id.ll_help_city:
			// 切换城市
			if (cityShown) {
				tv_help_city.setVisibility(View.GONE);
				cityShown = false;
			} else {
				cityShown = true;
				tv_help_city.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_help_login:
			// 注册登录
			if (loginShown) {
				tv_help_login.setVisibility(View.GONE);
				loginShown = false;
			} else {
				loginShown = true;
				tv_help_login.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_jifen:
			// 积分
			if (jifenShown) {
				tv_help_jifen.setVisibility(View.GONE);
				jifenShown = false;
			} else {
				jifenShown = true;
				tv_help_jifen.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_collect:
			// 收藏
			if (collectShown) {
				tv_help_collect.setVisibility(View.GONE);
				collectShown = false;
			} else {
				collectShown = true;
				tv_help_collect.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_comment:
			// 评论
			if (commentShown) {
				tv_help_comment.setVisibility(View.GONE);
				commentShown = false;
			} else {
				commentShown = true;
				tv_help_comment.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_share:
			// 分享
			if (shareShown) {
				tv_help_share.setVisibility(View.GONE);
				shareShown = false;
			} else {
				shareShown = true;
				tv_help_share.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_recommend:
			// 推荐
			if (recommendShown) {
				tv_help_recommend.setVisibility(View.GONE);
				recommendShown = false;
			} else {
				recommendShown = true;
				tv_help_recommend.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_search:
			// 搜索查询
			if (searchShown) {
				tv_help_search.setVisibility(View.GONE);
				searchShown = false;
			} else {
				searchShown = true;
				tv_help_search.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_doctor:
			// 名医
			if (doctorShown) {
				tv_help_doctor.setVisibility(View.GONE);
				doctorShown = false;
			} else {
				doctorShown = true;
				tv_help_doctor.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_exam:
			// 检查单
			if (examShown) {
				tv_help_exam.setVisibility(View.GONE);
				examShown = false;
			} else {
				examShown = true;
				tv_help_exam.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_medical:
			if (medicalShown) {
				tv_help_medical.setVisibility(View.GONE);
				medicalShown = false;
			} else {
				medicalShown = true;
				tv_help_medical.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_help_around:
			// 就医周边
			if (aroundShown) {
				tv_help_around.setVisibility(View.GONE);
				aroundShown = false;
			} else {
				aroundShown = true;
				tv_help_around.setVisibility(View.VISIBLE);

			}
			break;
		// The back icon from initTitle lands here; ids with no case fall through the switch and do
		// nothing.
		case R.id.iv_back:
			finish();
			break;

		}

	}

}
