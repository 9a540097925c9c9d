/*
 * Lets the user pick a department from a server list, or search for one, and stores the choice in
 * GHApplication's static Departmen and DepartmenId fields before closing. onCreate builds the
 * views, then getDepartmentList posts a request whose listener fills hotList and SourceDateList;
 * depAdapter reads these lists directly, so they must be changed in place and followed by
 * notifyDataSetChanged. Pressing Enter in the search box queries the server into serachList and
 * swaps the expandable list for lv_city_serach, and clearing the box swaps them back. Touches
 * outside a focused EditText hide the soft keyboard.
 */
package com.bm.ghospital.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.ChildListAdapter;
import com.bm.ghospital.adapter.DepartmentExpandableAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.Level1Departmenttype;
import com.bm.ghospital.bean.Level2Departmenttype;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.utils.CharacterParser;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.PinyinComparator;
import com.bm.ghospital.utils.SortModel;
import com.bm.ghospital.view.MyListView;
import com.bm.ghospital.view.SideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 选择科室页面
 */
public class ChooseDepartmentActivity extends Activity implements OnClickListener{
	private DepartmentExpandableAdapter depAdapter;
	private ExpandableListView lv_city_choose;
	private ListView lv_city_serach;
	private TextView tv_serch_his;
	private EditText search_edit;
	private TextView float_letter;
	private ChildListAdapter hotListAdapter;
    private SideBar slideBar;
    /**
     * Hot departments from the response; depAdapter holds this same list instance, and group
     * clicks index into it.
     */
    private List<SortModel> hotList = new ArrayList<SortModel>();

    private List<Level1Departmenttype> level1DepList = new ArrayList<Level1Departmenttype>();
    /**
     * Filled in place by serachData's response so that serachAdapter, which wraps this same list,
     * sees the new rows.
     */
    private List<Level2Departmenttype> serachList = new ArrayList<Level2Departmenttype>();
    private ChildListAdapter serachAdapter= new ChildListAdapter(this, serachList, false);
    

    private View choose_department_top;
    
    private int mGroupPosition;
    private int mChildPosition;

	private CharacterParser characterParser;
	/**
	 * Rows shown by depAdapter: hot departments first, tagged "#", then first-level departments
	 * sorted by pinyin.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	@SuppressWarnings("deprecation")
	private PinyinComparator pinyinComparator;
	private TextView tv_all;
	private MyListView lv_hot_dep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_department);
		initTitle();
		initView();
		getDepartmentList();
		
		
	}
	/**
	 * 获取科室列表
	 */

	public void getDepartmentList() {
		// The dialog is only cancelled in the success listener, which is the listener passed as
		// the fourth callback argument.
		DialogUtils.showProgressDialog("正在加载", this);
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.DEPARTMENTLIST, param,
				BaseData.class,Level1Departmenttype.class, ListsuccessListenen(),
				null);
	}
	public Listener<BaseData> ListsuccessListenen() {
		return new Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				/*****************输出Json字符串********************/
				Logger.e("Json外", GHApplication.json+"测试");
				try {
					GHApplication.getLog(ChooseDepartmentActivity.this, GHApplication.json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				DialogUtils.cancleProgressDialog();
				// Each list is replaced only when the response carries it, so a missing field
				// keeps the previous contents.
				if(response.data.hotDepartment!=null){
					hotList.clear();
				hotList.addAll(response.data.hotDepartment);
				}
				if(response.data.level1Departmenttype!=null){
					level1DepList.clear();
					level1DepList.addAll(response.data.level1Departmenttype);
				}
				
				// 没有一级科室或第一个没有二级科室时不输出
				if (!level1DepList.isEmpty() && level1DepList.get(0).level2Departmenttype != null)
				Logger.e("level1DepList", level1DepList.get(0).level2Departmenttype.size()+"wwwwww");
				
				
				// SourceDateList is appended to, not cleared, so a second response adds its rows
				// after any rows already present.
				SourceDateList.addAll(filledData(level1DepList));

				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);// 根据拼音来排列ListView里面的数据类
				
				
				// Walks hotList backwards and inserts each entry at index 0, so hot entries keep
				// their order ahead of the sorted rows; for hot [A,B,C] the inserts give [C…],
				// then [B,C…], then [A,B,C…].
				for(int i=hotList.size()-1;i>-1;i--){
					SortModel hotModel = new SortModel();
					hotModel.setName(hotList.get(i).name);
					hotModel.setId(hotList.get(i).id);
					hotModel.setSortLetters("#");
					SourceDateList.add(0, hotModel);
				}
				depAdapter.notifyDataSetChanged();
		        // Groups are expanded again here because the expansion done in initView ran before
		        // any data had loaded.
		        for (int i = 0; i < depAdapter.getGroupCount(); i++) { 
		            lv_city_choose.expandGroup(i);    
		        }
		        
				if (response.data.level1Departmenttype != null && !response.data.level1Departmenttype.isEmpty())
				Logger.e("response",response.data.level1Departmenttype.get(0).toString()+"wwwwww");
			}
		};
	}
	/** 标题栏设置 */
	private void initTitle() {
		((TextView) findViewById(R.id.search)).setText("科室选择");
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
	}

	/** 初始化 */
	@SuppressLint("NewApi")
	private void initView() {
		slideBar = (SideBar) findViewById(R.id.slideBar);
		lv_city_serach = (ListView) findViewById(R.id.lv_city_serach);
		lv_city_serach.setAdapter(serachAdapter);
		tv_serch_his = (TextView) findViewById(R.id.tv_serch_his);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Header holding the "all" row and the hot department list; inflated with a null parent
		// and attached below through addHeaderView.
		choose_department_top = (LayoutInflater.from(this)).inflate(R.layout.choose_department_top, null);
		tv_all = (TextView) choose_department_top.findViewById(R.id.tv_all);
		tv_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "all" choice stores the row's text with an empty id.
				setDepartmen(tv_all.getText().toString().trim(),"");
				finish();
			}
		});
		lv_hot_dep = (MyListView) choose_department_top.findViewById(R.id.lv_hot_dep);
		lv_hot_dep.setAdapter(hotListAdapter);
		lv_city_choose = (ExpandableListView) findViewById(R.id.lv_city_choose);
		// The header is added before setAdapter, which older ExpandableListView versions require,
		// and is not selectable.
		lv_city_choose.addHeaderView(choose_department_top,null,false);
		depAdapter = new DepartmentExpandableAdapter(this, SourceDateList,hotList);
		lv_city_choose.setAdapter(depAdapter);
		lv_city_choose.setGroupIndicator(null);
        for(int i=0;i<depAdapter.getGroupCount();i++)  
        {  
            lv_city_choose.expandGroup(i);    
        }
        Logger.e("GHGHGHGHGH", depAdapter.getGroupCount()+"ssssssss");
        lv_city_choose.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// The first hotList.size() group positions are taken to be the hot departments
				// inserted at the front of SourceDateList; choosing one stores it and closes the
				// page. Returning false keeps the default expand and collapse behaviour for every
				// other group.
				if(groupPosition<hotList.size()){
					setDepartmen(hotList.get(groupPosition).name, hotList.get(groupPosition).id);
				finish();
				}
				return false;
			}
		});

		//获取输入框
		search_edit=(EditText) findViewById(R.id.search_edit);
		//输入框清空时恢复科室列表
		search_edit.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }

		    public void beforeTextChanged(CharSequence s, int start,int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		       // Only an empty box restores the main list; typing text alone never starts a
		       // search, because searching happens on Enter.
		       if (TextUtils.isEmpty(s.toString())){
		    	    lv_city_choose.setVisibility(View.VISIBLE);
		    	    lv_city_serach.setVisibility(View.GONE);
		    	    tv_serch_his.setVisibility(View.GONE);
		       }
		    }
		});
		search_edit.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_ENTER){   
					//回车时隐藏软键盘并搜索
			    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	                // The keyboard is hidden before the request, and the old results are cleared
	                // so stale rows do not linger while the server replies.
	                imm.hideSoftInputFromWindow(
	                        search_edit.getWindowToken(), 0);
	                
	                serachList.clear();
	                serachData(search_edit.getText().toString().trim());
		    		}  
				// Returning false leaves the key event unconsumed, so the EditText still receives
				// Enter.
				return false;
			}
		});
		
		slideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
					// 该字母首次出现的位置
					int position = depAdapter.getPositionForSection(s.charAt(0));
					// getPositionForSection returns -1 when no group uses the touched letter; the
					// list then stays where it is.
					if (position != -1) {
						lv_city_choose.setSelectedGroup(position);
					}

				}
		});
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	// 保存选中的科室并关闭页面
	public void setDepartmen(String name,String id) {
		// The selection is written to static application fields rather than returned as an
		// activity result, so the caller reads it from GHApplication after this page closes.
		GHApplication.Departmen = name;
		GHApplication.DepartmenId = id;
		finish();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param cList 一级科室列表
	 * @return
	 */
	private List<SortModel> filledData(List<Level1Departmenttype> cList) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// For each first-level department, copies its name, id and second-level list into a
		// SortModel and tags it with a section letter.
		for (int i = 0; i < cList.size(); i++) {
			String name = cList.get(i).name;
			SortModel sortModel = new SortModel();
			sortModel.setName(name);
			sortModel.setId(cList.get(i).id);
			sortModel.level2Departmenttype=cList.get(i).level2Departmenttype;
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(name)
					.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// 重庆 is forced to "C" because 重 has more than one reading, so the converter's
				// first letter may not be the intended one.
				if(name.equals("重庆")){
					sortModel.setSortLetters("C");					
				}else{
				sortModel.setSortLetters(sortString.toUpperCase());
				}
			} else {
				// 把所有的非a-z的名字放在一个组
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.clear();
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches when the filter appears anywhere in its Chinese name or is a
				// prefix of its pinyin; rows with a name already collected are skipped, so each
				// name appears once.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {

					boolean is_save = false;
					for (SortModel sortModel_filter : filterDateList) {
						if (sortModel_filter.getName().equals(name)) {
							is_save = true;
							break;
						}
					}
					if (!is_save) {
						filterDateList.add(sortModel);
					}
				}

			}
			Collections.sort(filterDateList, pinyinComparator);
		}
		// The filtered rows are copied back into SourceDateList rather than assigned, because
		// depAdapter keeps a reference to that list.
		SourceDateList.clear();
		SourceDateList.addAll(filterDateList);
		depAdapter.notifyDataSetChanged();
        for (int i = 0; i < depAdapter.getGroupCount(); i++) { 
            lv_city_choose.expandGroup(i);    
        }
	}
	/**
	 * 查询接口
	 * 
	 */
	public void serachData(String dname) {
		// An empty query makes no request and simply shows the main list again.
		if (TextUtils.isEmpty(dname)) {
			   lv_city_choose.setVisibility(View.VISIBLE);
			    lv_city_serach.setVisibility(View.GONE);
		} else {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("dname", dname);
			ServiceHttp sh = new ServiceHttp(this,
					Urls.SEARCHDEPARTMENT, param, new Listener<BaseData>() {
						@Override
					public void onResponse(BaseData response) {
							serachList.clear();
							// A null result leaves both lists' visibility untouched; a non-null
							// but empty result shows the search list with the tv_serch_his label
							// visible.
							if (response.data.result != null) {
								lv_city_choose.setVisibility(View.GONE);
								 lv_city_serach.setVisibility(View.VISIBLE);
								serachList.addAll(response.data.result);
								serachAdapter.notifyDataSetChanged();
								if(serachList.size()==0){
									tv_serch_his.setVisibility(View.VISIBLE);
								}else{
									tv_serch_his.setVisibility(View.GONE);
								}
							}
						}

					});
			// The bean class is set before getData, so the reply's result rows are parsed as
			// second-level departments.
			sh.setBean(Level2Departmenttype.class);
			sh.getData();
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			// Only ACTION_DOWN is checked, so the keyboard is hidden once per touch and the event
			// still goes on through the normal dispatch.
			if (isShouldHideInput(v, ev))
			{

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev))
		{
			return true;
		}
		return onTouchEvent(ev);
	}

	public  boolean isShouldHideInput(View v, MotionEvent event)
	{
		// Returns true only when the focused view is an EditText and the touch lies outside its
		// window bounds; for a box at (20,100) sized 300×50, a touch at (50,120) keeps the
		// keyboard and one at (50,200) hides it.
		if (v != null && (v instanceof EditText))
		{
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top+v.getHeight();
			int right = left+v.getWidth();
			// The comparisons are strict, so a touch exactly on the box's edge counts as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
			{
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else
			{
				return true;
			}
		}
		return false;
	}

}
