/*
 * Builds a popup window that shows one of three sort-option menus and routes every option click to
 * the caller's listener. All three menu layouts are inflated and their option views are bound on
 * each construction, but only the one chosen by index becomes the content view. Position only
 * changes the labels of the six options in the third menu. The window is a third of the screen
 * wide, wraps its content in height, takes focus and gets a colour background.
 */
package com.bm.ghospital.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.ghospital.R;

/**
 * 自定义PopupWindow界面
 */
@SuppressLint("ViewConstructor")
public class SelectPicPopupWindow extends PopupWindow {


    /**
     * The three menu roots are inflated with a null parent, so each stays detached until it is set
     * as the content view.
     */
    private View classifycondition0;// 自定义菜单view（3个菜单）
    private View classifycondition1;// 自定义菜单view（3个菜单）
    private View classifycondition2;// 自定义菜单view（3个菜单）

    /**
     * The caller's listener receives these option views themselves and can tell them apart by view
     * id.
     */
    private TextView tv_popu_gaodi;         //高低 等级
    private TextView tv_popu_digao;

    private TextView tv_popu_jinyuan;     //近远
    private TextView tv_popu_yuanjin;

    private TextView tv_popu_dianping;      //点评最多
    private TextView tv_popu_huanjin;
    private TextView tv_popu_fuwu;
    private TextView tv_popu_zhuanye;
    private TextView tv_popu_pinglun;
    private TextView tv_popu_renqi;

    /**
     * index picks the menu that is shown (0, 1 or 2), and position picks the label set for the
     * third menu; any other value sets no content view, or keeps the labels from the layout file.
     */
    public SelectPicPopupWindow(Activity activity, View.OnClickListener itemsOnClick, int index, int position) {
        super(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载自定义菜单界面的布局文件
        classifycondition0 = inflater.inflate(R.layout.act_popu_jibie, null);
        classifycondition1 = inflater.inflate(R.layout.act_popu_juli, null);
        classifycondition2 = inflater.inflate(R.layout.act_popu_pinfen, null);

        // 初始化界面控件
        tv_popu_gaodi = (TextView) classifycondition0.findViewById(R.id.tv_popu_gaodi);
        tv_popu_digao = (TextView) classifycondition0.findViewById(R.id.tv_popu_digao);

        // 添加响应
        tv_popu_gaodi.setOnClickListener(itemsOnClick);
        tv_popu_digao.setOnClickListener(itemsOnClick);

        // 初始化界面控件
        tv_popu_jinyuan = (TextView) classifycondition1.findViewById(R.id.tv_popu_jinyuan);
        tv_popu_yuanjin = (TextView) classifycondition1.findViewById(R.id.tv_popu_yuanjin);

        // 添加响应
        tv_popu_jinyuan.setOnClickListener(itemsOnClick);
        tv_popu_yuanjin.setOnClickListener(itemsOnClick);

        tv_popu_dianping = (TextView) classifycondition2.findViewById(R.id.tv_popu_dianping);
        tv_popu_huanjin = (TextView) classifycondition2.findViewById(R.id.tv_popu_huanjin);
        tv_popu_fuwu = (TextView) classifycondition2.findViewById(R.id.tv_popu_fuwu);
        tv_popu_zhuanye = (TextView) classifycondition2.findViewById(R.id.tv_popu_zhuanye);
        tv_popu_pinglun = (TextView) classifycondition2.findViewById(R.id.tv_popu_pinglun);
        tv_popu_renqi = (TextView) classifycondition2.findViewById(R.id.tv_popu_renqi);

        // 添加响应
        tv_popu_dianping.setOnClickListener(itemsOnClick);
        tv_popu_huanjin.setOnClickListener(itemsOnClick);
        tv_popu_fuwu.setOnClickListener(itemsOnClick);
        tv_popu_zhuanye.setOnClickListener(itemsOnClick);
        tv_popu_pinglun.setOnClickListener(itemsOnClick);
        tv_popu_renqi.setOnClickListener(itemsOnClick);

        // 按评分类别设置排序项文字
        switch (position) {
            case 0:
                tv_popu_dianping.setText("点评最多");
                tv_popu_huanjin.setText("就医环境");
                tv_popu_fuwu.setText("诊疗流程");
                tv_popu_zhuanye.setText("诚信收费");
                tv_popu_pinglun.setText("便民设施");
                tv_popu_renqi.setText("诊室布局");
                break;

            case 1:
                tv_popu_dianping.setText("点评最多");
                tv_popu_huanjin.setText("专业水平");
                tv_popu_fuwu.setText("诊疗规范");
                tv_popu_zhuanye.setText("服务态度");
                tv_popu_pinglun.setText("预约诊疗");
                tv_popu_renqi.setText("合理用药");
                break;

            case 2:
                tv_popu_dianping.setText("点评最多");
                tv_popu_huanjin.setText("环境最佳");
                tv_popu_fuwu.setText("流程便捷");
                tv_popu_zhuanye.setText("服务热情");
                tv_popu_pinglun.setText("个性化设计");
                tv_popu_renqi.setText("可报告解读");

                break;
        }
        // Only the chosen view becomes the content view, while the other two inflated menus stay
        // referenced by the fields.
        switch (index) {
            case 0:
                this.setContentView(classifycondition0);
                break;

            case 1:
                this.setContentView(classifycondition1);
                break;
            case 2:
                this.setContentView(classifycondition2);
                break;

        }
        // 获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        // widthPixels is the current display width in pixels, so a 1080 px screen gives a 360 px
        // wide popup, with integer division dropping any remainder.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设置PopupWindow的宽
        this.setWidth(dm.widthPixels / 3);
        // 设置PopupWindow的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow的背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

    }

}
