/*
 * Searches departments by a typed keyword within the current city and shows the matches in a list.
 * The keyboard opens on entry, and the Enter key or the search icon sends the query to getData.
 * getData requests a single page of up to 10000 rows, so all results arrive at once and replace
 * the list. An empty or null result clears the list and shows a hint to try other words or another
 * city.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.SearchAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.Level2Departmenttype;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeachAcitivity extends Activity implements View.OnClickListener {

	// 科室
	private ListView lv_serch_dep;
	private SearchAdapter searchAdapter;
	/**
	 * Shared with SearchAdapter; it is changed in place and the adapter notified, never
	 * reassigned.
	 */
	private List<Level2Departmenttype> searhList = new ArrayList<Level2Departmenttype>();
	private EditText et_query;
	// 搜索
	private String searchName;
	// 分页
	private int tolPageNum = 0;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serac_department);
		// Fetched before initTitle, which uses it to show the keyboard.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initTitle();
		initView();
	}

	/**
	 * 加载搜多数据
	 */
	private void getData(String name) {
		DialogUtils.showProgressDialog("正在搜索", this);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("name", name);
		param.put("cityId", GHApplication.getCityId(GHApplication.CCity, this));
		// Page 1 with a page size of 10000 gets the whole result set in one request.
		param.put("pageNum", String.valueOf(1));
		param.put("pageSize", String.valueOf(10000));
		ServiceHttp ss = new ServiceHttp(this,
				Urls.SEAHCDEPARTMENT, param,
				new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						DialogUtils.cancleProgressDialog();
						tolPageNum = response.data.page.totalPage;
						// A null result and an empty one are handled alike: clear the list and
						// show the hint.
						if (response.data.result != null) {
							if (response.data.result.size() == 0) {
								searhList.clear();
								searchAdapter.notifyDataSetChanged();
								Toast.makeText(
										SeachAcitivity.this,
										"没有找到对应的科室，请换个字试试，或在其他城市中查找",
										Toast.LENGTH_SHORT).show();
							} else {
								searhList.clear();
								searhList.addAll(response.data.result);
								searchAdapter.notifyDataSetChanged();
							}
						} else {
							searhList.clear();
							searchAdapter.notifyDataSetChanged();
							Toast.makeText(SeachAcitivity.this,
									"没有找到对应的科室，请换个字试试，或在其他城市中查找",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		ss.setBean(Level2Departmenttype.class);
		ss.getData();
	}

	/**
	 * 标题
	 */
	private void initTitle() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_query = (EditText) findViewById(R.id.et_query);
		et_query.setVisibility(View.VISIBLE);
		et_query.setHint("请输入科室关键字或拼音首字母");
		et_query.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on key-up so one press triggers one search; this path searches even an
				// empty query, unlike the search icon. Returning false lets the key go on to
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {// 修改回车键功能
					imm.hideSoftInputFromWindow(et_query.getWindowToken(), 0);
					getData(et_query.getText().toString().trim());
				}
				return false;
			}
		});

		et_query.setFocusableInTouchMode(true);
		et_query.requestFocus();
		// Requests the keyboard right away so typing can start on entry.
		imm.showSoftInput(et_query, 0);
		ImageView iv_title_search = (ImageView) findViewById(R.id.iv_title_search);
		iv_title_search.setVisibility(View.VISIBLE);
		iv_title_search.setOnClickListener(this);

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		lv_serch_dep = (ListView) findViewById(R.id.lv_serch_dep);

		searchAdapter = new SearchAdapter(this, searhList);
		lv_serch_dep.setAdapter(searchAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(et_query.getWindowToken(), 0);
			finish();
			break;
		case R.id.iv_title_search:
			searchName = et_query.getText().toString().trim();
			// Empty or whitespace-only text is ignored.
			if (!TextUtils.isEmpty(searchName)) {
				getData(searchName);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Empties the query field and leaves the list as it is.
	 */
	public void clearText() {
		et_query.setText("");

	}
}
