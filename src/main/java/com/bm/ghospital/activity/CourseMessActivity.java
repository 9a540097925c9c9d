/*
 * Shows a text info page for either a doctor or a physical-exam center, chosen by the int extra
 * "flag". A flag of 0 loads by doctorId from Urls.DOCTORGEREN, and 2 loads by physicalcenterId
 * from Urls.EXAMINTRODUCE. onCreate reads the extras and opens a progress dialog, and onResume
 * sends the request each time the screen returns. The success listener closes the dialog and fills
 * the description, phone list and address.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.DialogUtils;

import java.util.HashMap;

/**
 * 名医、体检中心信息
 */
public class CourseMessActivity extends Activity implements View.OnClickListener{

    private TextView tv_hop_address_content;
    private TextView iv_title_name;
    private ImageView iv_title_back;
    private ImageView iv_title_collect;
    private TextView tv_hop_phone;
    private LinearLayout ll_hop_tel;
    private TextView tv_content;
    private String departmentId;
    private String doctorId;
    private String physicalcenterId;
    /**
     * Read with a default of 0, so an Intent without "flag" loads the doctor page.
     */
    private int flag;//0---名医 ，2 ----体检中心
    private String name;

    SharedPreferencesUtils share = new SharedPreferencesUtils();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_message);
        Intent mIntent = getIntent();
        departmentId = mIntent.getExtras().getString("departmentId");
        doctorId = mIntent.getExtras().getString("doctorId");
        physicalcenterId = mIntent.getExtras().getString("physicalcenterId");
        flag = mIntent.getExtras().getInt("flag",0);
        // The page title comes from the "title" extra and is set once in initView.
        name = mIntent.getExtras().getString("title");
        initView();
        DialogUtils.showProgressDialog("正在加载",CourseMessActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any flag other than 0 or 2 sends no request, so nothing closes the progress dialog
        // opened in onCreate.
        switch (flag) {
            case 0:
                getData("doctorId",doctorId,Urls.DOCTORGEREN);
                break;
            case 2:
                getData("physicalcenterId",physicalcenterId,Urls.EXAMINTRODUCE);
                break;

        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sends a single parameter named by typeName. No data class and no error listener are passed.
     */
    private void getData(String typeName,String id,String URL) {
        HashMap<String,String>param=new HashMap<String,String>();
        param.put(typeName, id);
        HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(URL, param , BaseData.class, null, successListenen(), null);
    }
    private Response.Listener<BaseData> successListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                DialogUtils.cancleProgressDialog();
                // Exam-center fields are read straight from data, while doctor fields sit under
                // data.doctor.
                if (flag == 2) {
                    tv_content.setText(response.data.description);
                    // The phone row is made visible only for exam centers.
                    ll_hop_tel.setVisibility(View.VISIBLE);
                    String mobile = response.data.mobile;
                    // Comma-separated numbers are split onto separate lines: "111,222" becomes
                    // "111,\n222".
                    mobile = mobile.replace(",", ",\n");
                    tv_hop_phone.setText(mobile);
                    // The exam-center address comes from the "tv_exam_address" preference, not
                    // from the reply.
                    tv_hop_address_content.setText(share.getInfo("tv_exam_address"));
                } else {
                    String deanmobile = response.data.doctor.deanmobile;
                    deanmobile = deanmobile.replace(",",",\n");
                    tv_content.setText(response.data.doctor.description);
                    tv_hop_phone.setText(deanmobile);
                    tv_hop_address_content.setText(response.data.doctor.address);
                }
            }
        };
    }

    private void initView() {
        //标题
        iv_title_back= (ImageView) findViewById(R.id.iv_title_back);
        iv_title_name = (TextView)findViewById(R.id.iv_title_name);
        iv_title_name.setText(name);
        iv_title_collect = (ImageView)findViewById(R.id.iv_title_collect);
        // INVISIBLE hides the collect icon but keeps its space in the title bar layout.
        iv_title_collect.setVisibility(View.INVISIBLE);
        tv_hop_address_content = (TextView) findViewById(R.id.tv_hop_address_content);
        tv_hop_phone = (TextView) findViewById(R.id.tv_hop_phone);
        ll_hop_tel = (LinearLayout) findViewById(R.id.ll_hop_tel);
        tv_content = (TextView) findViewById(R.id.tv_content);

        // Only the back button gets a listener, which is why onClick handles just that id.
        iv_title_back.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_back:
                finish();
                break;

        }
    }



}
