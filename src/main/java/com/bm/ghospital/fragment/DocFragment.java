/*
 * Shows a paged, pull-to-refresh list of doctors, ten per request. Each load reads departmentId
 * and hospitalId from shared preferences; with a department id it asks the by-department endpoint,
 * otherwise the by-hospital one. currPageNum is set or raised by the pull handlers, read by the
 * success callback to replace or append, and rolled back on error. onResume also stores a
 * "hopFlag" value and restarts from page 1.
 */
package com.bm.ghospital.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.HospitalHomeActivity;
import com.bm.ghospital.adapter.DoctorAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.Doctor;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocFragment extends Fragment {
    private View rootView;
    private ListView lv_hop_doctor;
    private DoctorAdapter mDoctorAdapter;
    SharedPreferencesUtils share = new SharedPreferencesUtils();//用于保存信息
    /**
     * One-based page number; raised before a footer pull and lowered again if that request fails.
     */
    private int currPageNum = 1;
    private PullToRefreshView refreshView;
    /**
     * Backing list shared with the adapter, so it is cleared and filled in place rather than
     * replaced.
     */
    List<Doctor> list = new ArrayList<Doctor>();
    public HospitalHomeActivity act;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = (HospitalHomeActivity) getActivity();
        initView();
        // Only the success callback dismisses this dialog.
        DialogUtils.showProgressDialog("正在加载", getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored on every resume before the reload; nothing in this class reads it back.
        share.saveInfo("hopFlag","2");
        currPageNum = 1;
        downIt();
    }

    /**
     * typeName is the parameter key and hospitalId its value, even when downIt passes a department
     * id: ("departmentId", "7", DOCTORCOUR) posts departmentId=7, the current pageNum and
     * pageSize=10.
     */
    private void getData(String typeName, String hospitalId, String URL) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(typeName, hospitalId);
        param.put("pageNum",String.valueOf(currPageNum));
        param.put("pageSize","10");
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
        request.HttpVolleyRequestPost(URL, param, BaseData.class,Doctor.class,successListenen(), errorListener());
    }

    private Response.Listener<BaseData> successListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                DialogUtils.cancleProgressDialog();
                System.out.println(response.data.result);
                // Page 1 replaces the list, and an empty first page also shows a notice.
                if (currPageNum == 1) {
                    list.clear();
                    if (response.data.result.size() == 0) {
                        Toast.makeText(getActivity(), "更多医生即将上线……", Toast.LENGTH_SHORT).show();
                    }
                }
                list.addAll(response.data.result);
                // Matches pageSize 10: a 3-row page calls isEnd, while a full 10-row last page
                // calls unEnd and ends only after one more empty pull.
                if (response.data.result.size() < 10) {
                    refreshView.isEnd();
                } else {
                    refreshView.unEnd();
                }

                //接完数据
                refreshView.onHeaderRefreshComplete();
                mDoctorAdapter.notifyDataSetChanged();
                // The footer spinner was opened only by a footer pull, which always leaves the
                // page above 1.
                if (currPageNum != 1) {
                    //刷新完成
                    refreshView.onFooterRefreshComplete();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 请求失败：收回刷新头尾，上拉失败的页码退回，下次还取这一页
                if (currPageNum > 1) {
                    currPageNum--;
                }
                // Both are closed, since the failing request may have come from either pull.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
            }
        };
    }

    private void initView() {
        lv_hop_doctor = (ListView) getView().findViewById(R.id.lv_hop_doctor);
        mDoctorAdapter = new DoctorAdapter(getActivity(), list);
        lv_hop_doctor.setAdapter(mDoctorAdapter);

        refreshView = (PullToRefreshView) getView().findViewById(R.id.refresh_view);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                currPageNum= 1;
                downIt();
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                currPageNum++;
                System.out.println(currPageNum);
                downIt();
            }
        });
    }

    private void downIt() {
        String departmentId = share.getInfo("departmentId");
        String hospitalId = share.getInfo("hospitalId");
        Log.e("hospitalId", hospitalId);
        System.out.println("departmentId=======" + departmentId);
        // TextUtils.isEmpty is true for both null and "", so a missing or blank department id
        // falls back to the hospital's whole doctor list.
        if (TextUtils.isEmpty(departmentId)) {
            getData("hospitalId",hospitalId,Urls.DOCTORHOP);
        } else {
            getData("departmentId",departmentId,Urls.DOCTORCOUR);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse the inflated view, detaching it from any previous parent, because a view cannot be
        // added to a second container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.act_hop_doctor, container, false);
        return rootView;

    }
}
