/*
 * Shows a list of Level2Departmenttype entries as rows of one TextView each, with indent and text
 * size chosen by the isHost flag. Tapping a row passes that entry's name and id to the hosting
 * ChooseDepartmentActivity, so the Context given here must be that activity.
 */
package com.bm.ghospital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.ChooseDepartmentActivity;
import com.bm.ghospital.bean.Level2Departmenttype;
import com.bm.ghospital.utils.CommentUtils;

import java.util.List;

public class ChildListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Level2Departmenttype> list;
    private boolean isHost;
    public ChildListAdapter(Context mContext, List<Level2Departmenttype> list,boolean isHost) {
        super();
        this.mContext = mContext;
        this.list = list;
        this.isHost = isHost;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Level2Departmenttype getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in its tag, which saves repeating
        // findViewById on each bind.
        GruopViewHolder mHolder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext,
                    R.layout.choose_department_child_third_item,
                    null);
            mHolder = new GruopViewHolder();
            mHolder.catalog = (TextView) convertView
                    .findViewById(R.id.catalog);
            convertView.setTag(mHolder);
        } else {
            mHolder = (GruopViewHolder) convertView.getTag();
        }
        // Both branches set all four paddings, so a recycled row never keeps an indent from its
        // previous use: 10dp on the left for host rows, 50dp otherwise.
        if(isHost){
            mHolder.catalog.setPadding(CommentUtils.dip2px(mContext, 10), CommentUtils.dip2px(mContext, 10), 0, CommentUtils.dip2px(mContext, 10));
            mHolder.catalog.setTextSize(18);
        }else{
            mHolder.catalog.setPadding(CommentUtils.dip2px(mContext, 50), CommentUtils.dip2px(mContext, 10), 0, CommentUtils.dip2px(mContext, 10));
        }
        mHolder.catalog.setText(list.get(position).name);
        // The click handler reads the row index back from this tag when tapped.
        mHolder.catalog.setTag(position);
        mHolder.catalog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int p= (Integer) v.getTag();
                // The cast throws ClassCastException if the adapter was built with any other
                // Context.
                ChooseDepartmentActivity act = (ChooseDepartmentActivity) mContext;
                act.setDepartmen(list.get(p).name, list.get(p).id);
            }
        });
        return convertView;
    }

    static class GruopViewHolder {
        TextView catalog;
    }

}
