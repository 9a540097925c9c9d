/*
 * Lists point-exchange items (name, cost in points, picture) and runs the exchange of one item.
 * Tapping a row's exchange button checks the logged-in user's score and opens a confirmation
 * dialog that asks for an email. Confirming posts the exchange to Urls.SRCOEINTEGRAL. The dialog,
 * its views and the viewHolder are adapter fields shared by all rows, and each bind overwrites
 * both alertDialog and viewHolder. The success callback hands the spent score, the user's score
 * and the caller's label to Act.setScore.
 */
package com.bm.ghospital.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.IntegralExchangeActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.ExchangeIntegral;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntegralExchangeAdapter extends BaseAdapter {
	private Context mContext;
	private List<ExchangeIntegral> list;
	private IntegralExchangeActivity Act;
	/**
	 * These dialog views are looked up again each time showDialog runs. The confirm handler reads
	 * et_email and tv_show through the fields, so they always point at the most recently shown
	 * dialog.
	 */
	private TextView tv_quxiao,tv_queding;
	private TextView tv_jifenshu;
	private EditText et_email;
	private TextView v_duihuanbeijing;
	/**
	 * The public alertDialog() method also replaces this field. Whichever Dialog is held here when
	 * a row's button is clicked is the one that is shown or dismissed.
	 */
	private Dialog alertDialog;
	private TextView tv_show;
	public IntegralExchangeAdapter(Context mContext,
			IntegralExchangeActivity act, List<ExchangeIntegral> list,
			TextView tv_jifenshu) {
		this.mContext = mContext;
		this.Act = act;
		this.list = list;
		// tv_jifenshu is the caller's score label. Act.setScore receives it once the server has
		// accepted an exchange.
		this.tv_jifenshu = tv_jifenshu;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ExchangeIntegral getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.integral_exchange_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_duihuan = (TextView) convertView
					.findViewById(R.id.tv_duihuan);
			viewHolder.tv_jifend = (TextView) convertView
					.findViewById(R.id.tv_jifend);
			viewHolder.tv_jifenxiaohao = (TextView) convertView
					.findViewById(R.id.tv_jifenxiaohao);
			viewHolder.iv_interfral_icon = (ImageView) convertView
					.findViewById(R.id.iv_interfral_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			viewHolder.tv_jifend.setText(list.get(position).name);
			// score is a String, so this is setText(CharSequence) and the text is shown as is, not
			// treated as a resource id.
			viewHolder.tv_jifenxiaohao.setText(list.get(position).score);
			// No loading listener is given, so the icon shows the loaded image unchanged, using
			// CommentUtils' special options.
			ImageLoader.getInstance().displayImage(list.get(position).picture,
					viewHolder.iv_interfral_icon,
					CommentUtils.getSpecialOptions(), null);
		}
		// Every bind creates a new Dialog into the shared field; showDialog keeps the one it shows
		// for its handlers, so a later bind does not take it from them.
		alertDialog=new Dialog(mContext, R.style.MyDialog);
		// The click handler reads the position back from this tag rather than using the getView
		// parameter.
		viewHolder.tv_duihuan.setTag(position);
		viewHolder.tv_duihuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int p = (Integer) v.getTag();
				ExchangeIntegral item = getItem(p);
				// 未登录时不兑换，与确认框的处理一致
				if(GHApplication.user==null){
					return;
				}
				// Both scores are parsed as ints and must be numeric. A user with 100 can take a
				// 100-point item, as the server allows.
				if(Integer.parseInt(GHApplication.user.score)>=Integer.parseInt(item.score)){
					// Having enough points only opens the dialog; nothing is spent until the
					// dialog's confirm button succeeds.
					showDialog(p);
				}else{
					ToastUtil.showToast(mContext, "积分不足",Toast.LENGTH_SHORT);
					alertDialog.dismiss();
				}
			}
		});
		return convertView;
	}
	//积分兑换确认框
	private void showDialog(final int p) {
		final ExchangeIntegral item = getItem(p);
		final Dialog alertDialog = this.alertDialog;
		// The dialog is shown first, and only then sized to fill the screen and given the
		// dialog_view layout.
		alertDialog.show();
	   	WindowManager manager = Act.getWindowManager(); 
	   	Display d =  manager.getDefaultDisplay(); 
	   	int width = d.getWidth(); 
	   	int height = d.getHeight(); 
	   	alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		alertDialog.getWindow().setContentView(R.layout.dialog_view);
		v_duihuanbeijing = (TextView) alertDialog.getWindow().findViewById(
				R.id.v_duihuanbeijing);
		// Tapping v_duihuanbeijing dismisses the dialog, the same as tv_quxiao.
		v_duihuanbeijing.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		tv_quxiao = (TextView) alertDialog.getWindow().findViewById(R.id.tv_quxiao);
		tv_queding = (TextView) alertDialog.getWindow().findViewById(R.id.tv_queding);
		TextView tv_duihuanxiaohao = (TextView)alertDialog.getWindow().findViewById(R.id.tv_duihuanxiaohao);
		// The cost in this message comes from item.score when the dialog opens.
		tv_duihuanxiaohao.setText("    本次兑换需要消耗"+item.score+"积分，确认后系统将自动扣除，并且稍后由客服与您确认。");
		tv_show = (TextView) alertDialog.getWindow().findViewById(R.id.tv_show);
	   	et_email = (EditText) alertDialog.getWindow().findViewById(R.id.et_email);
		tv_quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
			}
		});
		tv_queding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(GHApplication.user!=null){
					// The score is checked again at confirm time, with the same rule.
					if(Integer.parseInt(GHApplication.user.score)>=Integer.parseInt(item.score)){
						// An address that fails isEmail keeps the dialog open and reveals tv_show;
						// a later valid confirm does not hide it again.
						if(isEmail(et_email.getText().toString())==true){
							// The local score is lowered only when the server accepts the exchange.
							getData(GHApplication.user.userId, item.id,et_email.getText().toString(),item.score);
							// The dialog closes as soon as the request is sent, before any reply;
							// the toast in the success listener is the only confirmation.
							alertDialog.dismiss();
						}else{
							tv_show.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(mContext, "积分不足", Toast.LENGTH_SHORT).show();
						alertDialog.dismiss();
					}
				}
			}
		});
		// 稍作延迟后切换软键盘
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
					InputMethodManager inputManager =
							(InputMethodManager)viewHolder.tv_duihuan.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							// toggleSoftInput switches the keyboard's current state rather than
							// forcing it shown; 0 sets no show flag and HIDE_NOT_ALWAYS is the
							// hide flag.
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	   	
	}
	public boolean isEmail(String email){
		String regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		// The pattern is compiled again on every call.
		Pattern pattern=Pattern.compile(regex);
		Matcher matcher=pattern.matcher(email);
		return matcher.matches();
	}
	ViewHolder viewHolder;
	private void getData(String userId, String id,String email,String score) {
		// The server receives userId, scoreserviceId (the item's id) and email. score is not sent;
		// it travels only to the success listener.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		param.put("scoreserviceId", id);
		param.put("email", email);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(mContext);
		// The error listener is null, so a failed request shows the user nothing from this
		// adapter.
		request.HttpVolleyRequestPost(Urls.SRCOEINTEGRAL,param,
				BaseData.class, null, successListenen(score), null);
	}

	private Response.Listener<BaseData> successListenen(final String score) {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// Lowers the score, refreshes the list and confirms submission. The response body
				// is not inspected.
				Act.setScore(score, GHApplication.user.score, tv_jifenshu);
				// Rebinding the visible rows also puts a fresh Dialog in the alertDialog field,
				// because getView creates one on every bind.
				notifyDataSetChanged();
				Toast.makeText(mContext, "积分兑换已提交处理，请耐心等待", Toast.LENGTH_SHORT).show();
			}
		};
	}

	static class ViewHolder {
		private TextView tv_duihuan;
		private TextView tv_jifend;
		private TextView tv_jifenxiaohao;
		private ImageView iv_interfral_icon;
	}
	/**
	 * Replaces the shared dialog with a new one and returns it; the next row click uses this
	 * dialog unless a bind replaces it first.
	 */
	public Dialog alertDialog(){
		alertDialog=new Dialog(mContext, R.style.MyDialog);
		return alertDialog;
	}
}
