/*
 * Builds two kinds of dialog. The constructor opens a custom-styled dialog straight away and fills
 * its two image views with a pair of drawables. The static DialogToast shows a standard alert
 * whose confirm button leads to the login screen. The two paths share no state. The constructor
 * keeps the views it looks up in instance fields, while DialogToast needs only a context that can
 * start an activity.
 */
package com.bm.ghospital.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.LoginActivity;

public class DigUtils {
	private TextView titleView;

	/**
	 * Drawables in display order: index 0 goes to iv1 and index 1 goes to iv2.
	 */
	private int[] imgs = { R.drawable.sex_true , R.drawable.sex_false};
	private Context context;
	private ImageView iv1,iv2;
	private Dialog dialog;
	private LinearLayout ll1,ll2;
	private TextView no;
	private TextView ok;
	private TextView commit;
	private ListView llv;
	private EditText coin;
	private EditText fire;
	private TextView button1;
	private TextView button2;
	private NetworkImageView toux;
	private String  head ;

	public DigUtils(Context context) {
		super();
		
		this.context = context;
		dialog = new Dialog(context, R.style.MyDialog_user);
		// The dialog is shown first, and then its window content is replaced with the dialog_two
		// layout. Every findViewById below searches that layout, so those lookups must stay after
		// setContentView.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_two);
		titleView = (TextView) window.findViewById(R.id.title);
		iv1 = (ImageView) window.findViewById(R.id.alerdig_two_Iv1);
		iv2 = (ImageView) window.findViewById(R.id.alerdig_two_Iv2);
		ll1 = (LinearLayout) window.findViewById(R.id.dialog_two_ll1);
		ll2 = (LinearLayout) window.findViewById(R.id.dialog_two_ll2);
		iv1.setImageResource(imgs[0]);
		iv2.setImageResource(imgs[1]);
		 

	}
	/**
	 * Shows an alert with a fixed title, using content as the message and sure and no as the
	 * button labels. Only the positive button navigates, by starting LoginActivity from mContext;
	 * the negative button just dismisses. mContext is final so the listener can capture it.
	 */
	public static void DialogToast(final Context mContext,String content,String sure,String no) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setTitle("提示!");
	    builder.setMessage(content);
	    builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            Intent intent = new Intent();
        	intent.setClass(mContext, LoginActivity.class);
        	mContext  .startActivity(intent);
	        }
	    });
	    builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    builder.create().show();
	}
 

}
