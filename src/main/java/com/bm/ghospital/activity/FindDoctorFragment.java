/*
 * Shows a paged list of doctors for the current city and department, with an optional name keyword
 * and one of ten sort orders. Tag holds the chosen order code (0–9), and downIt turns it into an
 * orderType/orderValue pair for getData. getData builds the POST parameters from shared
 * GHApplication fields, the search box and currPageNum. The success listener replaces the list on
 * page 1 and appends on later pages. onResume, Enter, the search button and a header pull reload
 * page 1; a footer pull asks for the next page, and an error steps the page back.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.FindDocAdpter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.Doctor;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.view.PullToRefreshView;
import com.bm.ghospital.view.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 智能查找Fragment
 */
public class FindDoctorFragment extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private LinearLayout ll_title_city;
    private LinearLayout ll_title_course;
    private ImageView iv_back;

    private LinearLayout ll_hospital_level;
    private TextView tv_hospital_level;
    private LinearLayout ll_hospital_distance;
    private TextView tv_hospital_distance;
    private LinearLayout ll_hospital_grade;
    private TextView tv_hospital_grade;
    private ListView lv_hospital;
    private TextView tv_title_course;
    private TextView tv_title_city;
    private EditText et_query;
    private ImageView iv_title_search;

    private Context mContext;
    /**
     * This same list instance is handed to FindDocAdpter in initView, so every clear or addAll
     * followed by notifyDataSetChanged is what the screen shows. Replacing the reference would cut
     * the adapter off from later results.
     */
    private List<Doctor> list = new ArrayList<Doctor>();
    private FindDocAdpter mFindDocAdpter;
    private PullToRefreshView refreshView;
    /**
     * Sort code read by downIt on every reload and set by the popup items. It starts at 1, so the
     * first load asks for rank/high.
     */
    private int Tag = 1;
    /**
     * 1-based page number sent as pageNum. It is reset to 1 for any new query, raised by a footer
     * pull and lowered again when that request fails.
     */
    private int currPageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_doctor);
        mContext = this;
        initView();
        // No request is sent here. onResume, which always follows onCreate, starts the first load,
        // and its answer or error closes this dialog.
        DialogUtils.showProgressDialog("正在加载", mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is refreshed from GHApplication each time the screen comes back, for example
        // after the city or department pickers opened from onClick. Restarting at page 1 makes the
        // success listener replace the list instead of appending to it.
        currPageNum = 1;
        // The value "全部" shows the placeholder "科室" in place of a department name.
        if (!GHApplication.Departmen.equals("全部"))
            tv_title_course.setText(GHApplication.Departmen);
        else
            tv_title_course.setText("科室");
        tv_title_city.setText(GHApplication.CCity);

        Log.w("GHApplication.longitude",
                GHApplication.longitude + "--" + GHApplication.latitude);
        downIt(Tag);
    }

    /**
     * 数据请求
     */
    private void getData(String orderType, String orderValue, String longitude, String latitude) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("orderType", orderType);
        param.put("orderValue", orderValue);
        param.put("longitude", longitude);
        param.put("latitude", latitude);
        // The city id is looked up from the current city name on every request, so a city changed
        // elsewhere takes effect on the next load.
        param.put("cityId", GHApplication.getCityId(GHApplication.CCity, mContext));
        // The keyword is trimmed before the check, so a box holding only spaces sends no name
        // filter.
        if (!TextUtils.isEmpty(et_query.getText().toString().trim())) {
            param.put("name", et_query.getText().toString().trim());
        }
        // The department filter is left out when DepartmenId is empty.
        if (!GHApplication.DepartmenId.equals("")) {
            param.put("departmenttypeid", GHApplication.DepartmenId);
        }
        // pageSize 20 must stay equal to the 20 the success listener compares against, or the
        // end-of-list test breaks.
        param.put("pageNum", String.valueOf(currPageNum));
        param.put("pageSize", "20");
        HttpVolleyRequest<BaseData> mVolleyRequeset = new HttpVolleyRequest<BaseData>(
                this);
        // The two class arguments tell the request how to parse the reply: the success listener
        // reads response.data.result as a list of Doctor items.
        mVolleyRequeset.HttpVolleyRequestPost(
                Urls.DOCTORLIST, param, BaseData.class,
                Doctor.class, successListenen(), errorListener());
    }

    /**
     * 请求成功回调
     *
     * @return
     */
    private Response.Listener<BaseData> successListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                // This closes the dialog opened in onCreate. Later reloads reach it too.
                DialogUtils.cancleProgressDialog();
                System.out.println(response.data.result);
                // Page 1 replaces the list and later pages append to it. For example, page 1
                // returns 20 doctors, a footer pull brings 7 more, and the list then holds 27.
                if (currPageNum == 1) {
                    list.clear();
                    // The toast fires only when the first page is empty. An empty later page just
                    // marks the end.
                    if (response.data.result.size() == 0)
                        Toast.makeText(mContext, "更多医生即将上线……", Toast.LENGTH_SHORT).show();
                }

                list.addAll(response.data.result);
                // A page shorter than pageSize means there is nothing after it. A full page of 20
                // may still be followed by more, so unEnd clears the mark that an earlier short
                // page set.
                if (response.data.result.size() < 20)
                    refreshView.isEnd();
                else
                    refreshView.unEnd();
                // Both completions are called because this one listener answers header and footer
                // refreshes alike.
                refreshView.onFooterRefreshComplete();
                refreshView.onHeaderRefreshComplete();
                mFindDocAdpter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 请求失败回调：进度框和提示已由HttpVolleyRequest处理；收起刷新，上拉失败时页数退回
     *
     * @return
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // For example, if the pull for page 3 fails, currPageNum goes back to 2, so the
                // next footer pull asks for page 3 again. Page 1 is never decremented.
                if (currPageNum > 1)
                    currPageNum--;
                refreshView.onFooterRefreshComplete();
                refreshView.onHeaderRefreshComplete();
            }
        };
    }

    /**
     * 菜单、title 栏
     */
    private void initView() {
        tv_title_city = (TextView) findViewById(R.id.tv_title_city);
        et_query = (EditText) findViewById(R.id.et_query);
        et_query.setVisibility(View.VISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_title_search = (ImageView) findViewById(R.id.iv_title_search);
        iv_title_search.setVisibility(View.VISIBLE);
        tv_title_course = (TextView) findViewById(R.id.tv_title_course);

        ll_title_city = (LinearLayout) findViewById(R.id.ll_title_city);
        ll_title_course = (LinearLayout) findViewById(R.id.ll_title_course);

        iv_back.setOnClickListener(this);
        iv_title_search.setOnClickListener(this);
        ll_title_city.setOnClickListener(this);
        ll_title_course.setOnClickListener(this);

        tv_title_course = (TextView) findViewById(R.id.tv_title_course);

        tv_hospital_level = (TextView) findViewById(R.id.tv_hospital_level);
        // This is the same default label that reSet restores.
        tv_hospital_level.setText("职称");
        tv_hospital_distance = (TextView) findViewById(R.id.tv_hospital_distance);
        tv_hospital_grade = (TextView) findViewById(R.id.tv_hospital_grade);
        ll_hospital_grade = (LinearLayout) findViewById(R.id.ll_hospital_grade);
        ll_hospital_grade.setOnClickListener(this);
        ll_hospital_level = (LinearLayout) findViewById(R.id.ll_hospital_level);
        ll_hospital_level.setOnClickListener(this);
        ll_hospital_distance = (LinearLayout) findViewById(R.id.ll_hospital_distance);
        ll_hospital_distance.setOnClickListener(this);
        lv_hospital = (ListView) findViewById(R.id.lv_hospital);
        lv_hospital.setOnItemClickListener(this);
        // The adapter is given the list field itself; see the note on list.
        mFindDocAdpter = new FindDocAdpter(mContext, list);
        lv_hospital.setAdapter(mFindDocAdpter);

        et_query.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard and searches in the order
                // shown (Tag), once: on key up only. Returning false lets the EditText still handle
                // the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_query.getWindowToken(), 0);
                    // Clearing here empties the screen before the answer arrives. Unlike the
                    // search button, Enter searches even when the box is empty.
                    list.clear();
                    currPageNum = 1;
                    downIt(Tag);
                }
                return false;
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        // A header pull reloads page 1 in the current order, and the success listener then clears
        // the old rows.
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                currPageNum = 1;
                downIt(Tag);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is raised before the request is sent; errorListener undoes this if the
                // request fails.
                currPageNum = currPageNum + 1;
                System.out.println(currPageNum);
                downIt(Tag);
            }
        });
    }

    /**
     * Maps a sort code to the orderType/orderValue pair sent to the server, e.g. 2 gives
     * distance/near and 5 gives grade/doctorItem1. The pairs must match the ones itemsOnClick
     * sends for the same Tag. Coordinates are turned into strings by concatenation, and a code
     * outside 0–9 sends nothing.
     */
    private void downIt(int tag) {
        switch (tag) {
            case 0:
                mFindDocAdpter.notifyDataSetChanged();
                getData("rank", "low", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 1:
                mFindDocAdpter.notifyDataSetChanged();
                getData("rank", "high", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 2:
                mFindDocAdpter.notifyDataSetChanged();
                getData("distance", "near", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 3:
                mFindDocAdpter.notifyDataSetChanged();
                getData("distance", "far", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 4:
                mFindDocAdpter.notifyDataSetChanged();
                getData("grade", "commentNum", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 5:
                mFindDocAdpter.notifyDataSetChanged();
                getData("grade", "doctorItem1", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 6:
                mFindDocAdpter.notifyDataSetChanged();
                getData("grade", "doctorItem2", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 7:
                mFindDocAdpter.notifyDataSetChanged();
                getData("grade", "doctorItem3", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 8:
                mFindDocAdpter.notifyDataSetChanged();
                getData("grade", "doctorItem4", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                break;
            case 9:
                mFindDocAdpter.notifyDataSetChanged();
                getData("grade", "doctorItem5", GHApplication.longitude + "",
                        GHApplication.latitude + "");
                menuWindow.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long id) {
    }

    /**
     * Restores all three column labels, so only the column just chosen shows its selection.
     */
    private void reSet() {
        tv_hospital_level.setText("职称");
        tv_hospital_distance.setText("距离");
        tv_hospital_grade.setText("智能排序");
    }

    @Override
    public void onClick(View v) {
        int[] location = new int[2];
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_hospital_level:
                // Each column builds a fresh popup with a different third argument (0, 1 or 2) and
                // stores it in menuWindow, so itemsOnClick can dismiss it later.
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick, 0, 1);
                ll_hospital_level.getLocationInWindow(location);
                menuWindow.showAsDropDown(ll_hospital_level, 0, 0);
                break;
            case R.id.ll_hospital_distance:
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick, 1, 1);
                ll_hospital_distance.getLocationInWindow(location);
                menuWindow.showAsDropDown(ll_hospital_distance, 0, 0);
                break;
            case R.id.ll_hospital_grade:
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick, 2, 1);
                ll_hospital_grade.getLocationInWindow(location);
                menuWindow.showAsDropDown(ll_hospital_grade, 0, 0);
                break;
            case R.id.iv_title_search:
                // Unlike getData, this check does not trim. A box holding "  " passes here and
                // triggers a reload, but getData then sends no name.
                if (!TextUtils.isEmpty(et_query.getText().toString())) {
                    currPageNum = 1;
                    downIt(Tag);
                } else {
                    Toast.makeText(mContext, "关键字不能为空!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_title_city:
                // Nothing reloads here; onResume reloads with the new city or department when this
                // screen returns.
                Intent cityIntent = new Intent(mContext, ChooseCityActivity.class);
                startActivity(cityIntent);
                break;
            case R.id.ll_title_course:
                Intent departIntent = new Intent(mContext,
                        ChooseDepartmentActivity.class);
                startActivity(departIntent);
                break;
        }

    }

    private PopupWindow popupMenu;

    /**
     * Each item stores its code in Tag, so later footer pulls, header pulls and returns via
     * onResume keep the same order. Each item also resets to page 1, empties the list, labels its
     * column and requests at once with the same pair downIt uses for that Tag.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_popu_gaodi:
                    reSet();
                    Tag = 1;
                    currPageNum = 1;
                    // The list is emptied and the adapter notified before the request, so rows
                    // from the old order disappear at once instead of mixing with the new page.
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_level.setText("由高到低");
                    getData("rank", "high", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_digao:
                    reSet();
                    Tag = 0;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_level.setText("由低到高");
                    getData("rank", "low", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_jinyuan:
                    reSet();
                    Tag = 2;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_distance.setText("由近到远");
                    getData("distance", "near", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_yuanjin:
                    reSet();
                    Tag = 3;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_distance.setText("由远到近");
                    getData("distance", "far", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_dianping:
                    reSet();
                    Tag = 4;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_grade.setText("点评最多");
                    getData("grade", "commentNum", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_huanjin:
                    reSet();
                    Tag = 5;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_grade.setText("专业水平");
                    getData("grade", "doctorItem1", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_fuwu:
                    reSet();
                    Tag = 6;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_grade.setText("诊疗规范");
                    getData("grade", "doctorItem2", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_zhuanye:
                    reSet();
                    Tag = 7;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_grade.setText("服务态度");
                    getData("grade", "doctorItem3", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_pinglun:
                    reSet();
                    Tag = 8;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_grade.setText("预约诊疗");
                    getData("grade", "doctorItem4", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
                case R.id.tv_popu_renqi:
                    reSet();
                    Tag = 9;
                    currPageNum = 1;
                    list.clear();
                    mFindDocAdpter.notifyDataSetChanged();
                    tv_hospital_grade.setText("合理用药");
                    getData("grade", "doctorItem5", GHApplication.longitude + "",
                            GHApplication.latitude + "");
                    menuWindow.dismiss();
                    break;
            }
        }

    };

    /**
     * The most recent popup built by onClick; it stays null until a column header is tapped.
     */
    SelectPicPopupWindow menuWindow;

    /**
     * 点击输入框以外的区域时隐藏键盘。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the press-down of a gesture is checked. The touch is still passed on normally, so
        // the tapped view also gets it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * on-screen box. The comparisons are strict, so a touch exactly on an edge counts as outside.
     * For example, a field at left 100, top 200, 300 wide and 80 high gives true for (50, 220) and
     * false for (150, 240).
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // With no focus, or focus on something other than an EditText, the keyboard is left alone.
        return false;
    }

}
