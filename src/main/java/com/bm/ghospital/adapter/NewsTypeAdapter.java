/*
 * Shows news categories as rows, each with a name and an icon picked by position from one of two
 * six-entry drawable arrays, depending on the bean's select flag. A click makes the tapped
 * category the only selected one and redraws the list. It then drives the hosting HosNewsActivity:
 * it resets paging to 1, re-enables pull-up, shows a progress dialog, stores the category id in
 * TypeId and requests page 1 of that category.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.activity.HosNewsActivity;
import com.bm.ghospital.bean.NewsTyapeBean;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;

import java.util.List;

/**
 * 医院资讯分类(适配器)
 * 
 */

public class NewsTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<NewsTyapeBean> list;
    /**
     * Indexed by row position in step with imagsweixuan, so position 0 takes the first icon in
     * either state; with six entries each, a list of more than six categories throws
     * ArrayIndexOutOfBoundsException when the icon is set.
     */
    private int[] imagsxuan = {R.drawable.yixuewenxian_xuan, R.drawable.yiliaozixun_xuan, R.drawable.shishidongtai_xuan, R.drawable.yibao_xuan, R.drawable.new_tongzhi_xuan, R.drawable.gongyihuodong_xuan};
    private int[] imagsweixuan = {R.drawable.yixuewenxian_weix, R.drawable.yiliaozixun_weixuan, R.drawable.shishidongtai_weixuan, R.drawable.yibao_weixuan, R.drawable.new_tongzhi_weixuan, R.drawable.gongyihuodong_weixuan};

    public NewsTypeAdapter(Context context, List<NewsTyapeBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewsTyapeBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates and caches the two child views only for a fresh row; a reused row returns its
        // holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.hos_news_type, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_huodong = (TextView) convertView.findViewById(R.id.tv_huodong);
            viewHolder.iv_huodong = (ImageView) convertView.findViewById(R.id.iv_huodong);
            convertView.setTag(viewHolder);
        } else {
            // 缓存
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_huodong.setText(list.get(position).name);
        // The bean's select flag alone decides background, text colour and icon; the adapter keeps
        // no selection state of its own.
        if (list.get(position).select) {
            convertView.setBackgroundResource(R.drawable.news_button_xuan);
            viewHolder.tv_huodong.setTextColor(mContext.getResources().getColor(R.color.home_news_text_xuan));
            viewHolder.iv_huodong.setImageResource(imagsxuan[position]);
        } else {
            convertView.setBackgroundResource(R.drawable.news_button);
            viewHolder.tv_huodong.setTextColor(mContext.getResources().getColor(R.color.home_news_text));
            viewHolder.iv_huodong.setImageResource(imagsweixuan[position]);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing every flag before setting one means that after any click only the
                // clicked category is selected.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).select = false;
                }
                Logger.e("position", position + "");

                list.get(position).select = true;
                // Called after the flags change, so the redraw shows the new highlight.
                notifyDataSetChanged();
                // The cast requires the adapter's context to be a HosNewsActivity; any other
                // context throws ClassCastException on click.
                final HosNewsActivity act = (HosNewsActivity) mContext;
                // Paging restarts at 1 and pull-up is turned back on before the request, so the
                // new category does not inherit the previous one's paging state.
                act.currPageNum = 1;
                act.lv_home_news_ref.setPullUpAble(true);
                DialogUtils.showProgressDialog("正在加载", act);
                act.TypeId = list.get(position).id;
                // Requests page 1 of the clicked category by name and id, just after the progress
                // dialog is shown.
                act.getNewsList(list.get(position).name, list.get(position).id, 1);
            }
        });

        return convertView;
    }

    class ViewHolder {

        private TextView tv_huodong;
        private ImageView iv_huodong;
    }

}
