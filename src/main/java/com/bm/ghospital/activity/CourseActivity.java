/*
 * Shows the course tab of a hospital page, with a fixed title, the collect icon hidden and the
 * office tab text in green while the introduce and doctor underlines are hidden. Tapping the
 * introduce or doctor tab starts that activity and finishes this one, and the back arrow just
 * finishes it.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.bean.courseMessage;

import java.util.ArrayList;
import java.util.List;

public class CourseActivity extends Activity implements View.OnClickListener {
    private ImageView iv_hospital_picture;// 医院图片

    private ImageView iv_title_back;// 返回键
    private TextView iv_title_name;// 标题
    private ImageView iv_title_collect;// 收藏

    private RelativeLayout rl_hop_introduce;// 简介
    private TextView tv_hop_introduce;
    private View v_hop_introduce;

    private RelativeLayout rl_hop_office;// 科室
    private TextView tv_hop_office;
    private View v_hop_office;

    private RelativeLayout rl_hop_doctor;// 名医
    private TextView tv_hop_doctor;
    private View v_hop_doctor;

    private ListView lv_hop_course;// 课程

    private Context mContext;

    private List<courseMessage> list = new ArrayList<courseMessage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hop_course);
        mContext = this;
        initView();
    }

    private void initView() {
        // 返回键
        iv_title_back = (ImageView) this.findViewById(R.id.iv_title_back);
        // 标题
        iv_title_name = (TextView) this.findViewById(R.id.iv_title_name);
        // The title is a fixed string, not read from the Intent.
        iv_title_name.setText("上海市第一人名医院");
        // 收藏
        iv_title_collect = (ImageView) this.findViewById(R.id.iv_title_collect);
        // INVISIBLE, not GONE, keeps the collect icon's space so the title does not shift.
        iv_title_collect.setVisibility(View.INVISIBLE);

        // 简介
        rl_hop_introduce = (RelativeLayout) this
                .findViewById(R.id.rl_hop_introduce);
        tv_hop_introduce = (TextView) this.findViewById(R.id.tv_hop_introduce);
        v_hop_introduce = this.findViewById(R.id.v_hop_introduce);
        v_hop_introduce.setVisibility(View.INVISIBLE);

        // 科室
        rl_hop_office = (RelativeLayout) this
                .findViewById(R.id.rl_hop_office);
        tv_hop_office = (TextView) this.findViewById(R.id.tv_hop_office);
        // Office is the tab shown as selected: its text is green and its underline stays visible,
        // while the introduce and doctor underlines below are hidden.
        tv_hop_office.setTextColor(this.getResources().getColor(R.color.green_back));
        v_hop_office = this.findViewById(R.id.v_hop_office);

        // 名医
        rl_hop_doctor = (RelativeLayout) this.findViewById(R.id.rl_hop_doctor);
        tv_hop_doctor = (TextView) this.findViewById(R.id.tv_hop_doctor);
        v_hop_doctor = this.findViewById(R.id.v_hop_doctor);
        v_hop_doctor.setVisibility(View.INVISIBLE);

        lv_hop_course = (ListView) this.findViewById(R.id.lv_hop_course);

        iv_title_back.setOnClickListener(this);
        rl_hop_introduce.setOnClickListener(this);
        // Only these three views get this listener, so onClick handles only their ids.
        rl_hop_doctor.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A single Intent is reused; each case sets its target class before starting it.
        Intent mIntent = new Intent();

        switch (v.getId()) {
            case R.id.rl_hop_introduce:
                // 医院简介
                mIntent.setClass(mContext, IntroduceActivity.class);
                startActivity(mIntent);
                // Finishing after starting the next tab means the tabs replace each other rather
                // than building up on the back stack.
                finish();
                break;
            case R.id.rl_hop_doctor:
                // 名医
                Log.w("0000", "0000000000");
                mIntent.setClass(mContext, DotorActivity.class);
                startActivity(mIntent);
                finish();
                break;
            case R.id.iv_title_back:// 返回键
                finish();
                break;
        }

    }

}
