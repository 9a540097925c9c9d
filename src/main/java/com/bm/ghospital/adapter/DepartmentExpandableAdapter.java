/*
 * Drives a two-level expandable list of departments: groups are the SortModel entries of
 * Level1DepartmenttypeList and children are each group's level2Departmenttype entries. A group
 * header shows its section letter only on the first group whose sort letter starts with that
 * character, found by a linear scan; the "#" section is shown as a fixed hot-departments label.
 * Tapping a child title reads the group and child indices from tags and passes that department's
 * name and id to the hosting ChooseDepartmentActivity. getDepartmentList posts a typeId request,
 * and its success listener binds a ChildListAdapter of the results to the nested MyListView it was
 * given.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.ChooseDepartmentActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.Level2Departmenttype;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.SortModel;
import com.bm.ghospital.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentExpandableAdapter extends BaseExpandableListAdapter{
	private Context mContext;
	String[] name={"热门科室","心内科","儿内科","科室"};
	/**
	 * Holds the latest second-level result and is replaced on each successful response.
	 */
	private List<Level2Departmenttype> list = new ArrayList<Level2Departmenttype>();
	
	/**
	 * Group data, kept by reference from the constructor or from updateListView.
	 */
	private List<SortModel> Level1DepartmenttypeList;
	private List<SortModel> hostList;
	public DepartmentExpandableAdapter(Context mContext,
			List<SortModel> level1DepartmenttypeList,List<SortModel> hostList) {
		super();
		this.mContext = mContext;
		Level1DepartmenttypeList = level1DepartmenttypeList;
		this.hostList=hostList;
	}
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> Level1DepartmenttypeList) {
		// The reference is swapped rather than copied, so later changes to the caller's list
		// appear after the next notifyDataSetChanged.
		this.Level1DepartmenttypeList = Level1DepartmenttypeList;
		notifyDataSetChanged();
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.child_item, null);
			cHolder = new ChildViewHolder();
			cHolder.title = (TextView) convertView
					.findViewById(R.id.title);
			cHolder.lv_child=(MyListView)convertView.findViewById(R.id.lv_child);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ChildViewHolder) convertView.getTag();
		}
		
		// Indexes level2Departmenttype directly, which holds because getChildrenCount reports zero
		// children for a null list.
		cHolder.title.setText(Level1DepartmenttypeList.get(groupPosition).level2Departmenttype.get(childPosition).name);
		// The nested list follows the entry's isShow flag and is set both ways because child rows
		// are recycled.
		if (!Level1DepartmenttypeList.get(groupPosition).level2Departmenttype.get(childPosition).isShow) {
			cHolder.lv_child.setVisibility(View.GONE);
		} else {
			cHolder.lv_child.setVisibility(View.VISIBLE);
		}
		

		// Group and child indices go under separate tag keys so the shared listener class can find
		// the tapped entry after recycling.
		cHolder.title.setTag(R.id.tag_c,childPosition);
		cHolder.title.setTag(R.id.tag_g,groupPosition);
		cHolder.title.setOnClickListener(new MyOclic(cHolder.lv_child));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	static class ChildViewHolder {
		private TextView title;
		private MyListView lv_child;
	}
	/**
	 * Scans the groups in order and returns the first index whose upper-cased leading sort
	 * character equals section, comparing by character code. For example, with sort letters "#",
	 * "A", "A", "B", section 'A' (65) returns 1. It returns -1 when nothing matches, and an empty
	 * sort string makes charAt throw.
	 */
	public int getPositionForSection(int section) {
		// 获取catelog首次出现位置
		for (int i = 0; i < getGroupCount(); i++) {
		String sortStr =Level1DepartmenttypeList.get(i).getSortLetters();
		char firstChar = sortStr.toUpperCase().charAt(0);
		if (firstChar == section) {
		return i;
		}
		}
		//如果索引列表里面没有找到对应的Model 则返回-1
		return -1;

		}
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort character without upper-casing it, so "B"
		// gives 66.
		return Level1DepartmenttypeList.get(position).getSortLetters().charAt(0);
		}
	private String getAlpha(String str) {
		// Trims the string and upper-cases its first character, keeping only A to Z and mapping
		// anything else to "#": " xin" gives "X" and "1" gives "#". An empty or blank string makes
		// substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
		return sortStr;
		} else {
		return "#";
		}
		}
	
	public Object[] getSections() {
		return null;
		}
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero children.
		return Level1DepartmenttypeList.get(groupPosition).level2Departmenttype==null?0:Level1DepartmenttypeList.get(groupPosition).level2Departmenttype.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return Level1DepartmenttypeList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GruopViewHolder mHolder;
		if (convertView == null) {
			 convertView = View.inflate(mContext, R.layout.choose_department_gruop_item, null);
			mHolder = new GruopViewHolder();
			 mHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);  
			 mHolder.tvTitle = (TextView) convertView  
	                    .findViewById(R.id.title);  
			convertView.setTag(mHolder);
		} else {
			mHolder = (GruopViewHolder) convertView.getTag();
		}
		// The header letter shows only on the first group of its section. With groups "#", "A",
		// "A", group 2 has section 65, whose first position is 1, so its letter is hidden.
		int section = getSectionForPosition(groupPosition);
		 if (groupPosition == getPositionForSection(section)) {
			 mHolder.tvLetter.setVisibility(View.VISIBLE);
			 mHolder.tvLetter.setText(Level1DepartmenttypeList.get(groupPosition).getSortLetters());
			 // The text is read back after setting it, so a "#" sort letter is shown as the fixed
			 // label instead.
			 if ("#".equals(mHolder.tvLetter.getText().toString())) {
				 mHolder.tvLetter.setText("热门科室");
			}
		 }
		 else{
			 
			 // Hidden explicitly because a recycled header may have been showing a letter.
			 mHolder.tvLetter.setVisibility(View.GONE);
		 }
		 mHolder.tvTitle.setText(Level1DepartmenttypeList.get(groupPosition).name); 
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	static class GruopViewHolder {

		TextView tvLetter;

		TextView tvTitle;
		
	}
	public void getDepartmentList( String id,final MyListView lv){
		// The progress dialog opened here is closed in the success listener built by
		// ListsuccessListenen.
		DialogUtils.showProgressDialog("正在加载", mContext);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("typeId", id);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(mContext);
		request.HttpVolleyRequestPost(Urls.TWODEPARTMENTLIST, param,
				BaseData.class,Level2Departmenttype.class,ListsuccessListenen(lv),null);
	}
	/**
	 * Each call makes its own listener that captures lv, so a response fills the nested list it
	 * was requested for, even if several requests are in flight.
	 */
	public Response.Listener<BaseData> ListsuccessListenen(final MyListView lv){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				
				// Each response gets a list of its own, so a nested list filled earlier keeps its
				// department's data. Only result is null-checked; response.data is assumed
				// present.
				list = new ArrayList<Level2Departmenttype>();
				// The dialog is closed before the result is checked, so it also closes when result
				// is null.
				DialogUtils.cancleProgressDialog();
				if (response.data.result!=null) {
					// An empty result shows a toast, but an empty adapter is still bound below.
					if (response.data.result.size()==0) {
						Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					list.addAll(response.data.result);
					// A new ChildListAdapter is bound for each response, over that response's list.
					ChildListAdapter adapter=new ChildListAdapter(mContext, list,false);
					lv.setAdapter(adapter);
					// Redraws the outer expandable list after the nested list gets its new
					// adapter.
					notifyDataSetChanged();
				}
			
			}
		};
	}
	/**
	 * Looks up the tapped department from the indices that getChildView stored on the title.
	 */
	class MyOclic implements View.OnClickListener{
		public MyListView lv_child;
		public MyOclic(MyListView lv_child) {
			super();
			this.lv_child = lv_child;
		}
		@Override
		public void onClick(View v) {
			int g=(Integer) v.getTag(R.id.tag_g);
			int c=(Integer) v.getTag(R.id.tag_c);
			// The cast requires the adapter's context to be a ChooseDepartmentActivity; any other
			// context throws ClassCastException on tap.
			ChooseDepartmentActivity act=(ChooseDepartmentActivity) mContext;
			act.setDepartmen(Level1DepartmenttypeList.get(g).level2Departmenttype.get(c).name,Level1DepartmenttypeList.get(g).level2Departmenttype.get(c).id);
		}
		
	}
	
}
