/*
 * Shows a paged list of comments for one hospital, department, doctor or checkup center, chosen by
 * the "tag" extra, with pull-to-refresh, keyword search and a reply box. downIt turns the tag into
 * an objectId/objectType pair, and getData posts it with the page number and optional keyword. The
 * success and error listeners then merge results into commentListBeans, which the adapter shares,
 * or roll back the page counter. currPageNum is shared by every entry point: onResume, header and
 * footer pulls, the Enter key and the search icon. Each of them sets or bumps it before calling
 * getData.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.DissAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.CommentListBean;
import com.bm.ghospital.bean.DissContent;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.ToastUtil;
import com.bm.ghospital.view.PullToRefreshView;
import com.bm.ghospital.view.PullToRefreshView.OnFooterRefreshListener;
import com.bm.ghospital.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DissActivity extends Activity implements OnClickListener {
	private ImageView iv_title_back, iv_title_collect, iv_hop_search;
	private TextView iv_title_name, bt_reply_send;
	private EditText et_hop_search, et_reply_content;
	private Context mContext;
	private ListView lv_hop_diss;
	List<DissContent> list = new ArrayList<DissContent>();
	private DissAdapter mDissAdapter;
	private PullToRefreshView refreshView;
	/**
	 * Backing list handed to DissAdapter, so it is cleared and filled in place and never replaced;
	 * otherwise the adapter would keep showing a stale list.
	 */
	List<CommentListBean> commentListBeans= new ArrayList<CommentListBean>();
	/**
	 * Selects which id extra and objectType downIt uses: 0 hospital, 1 department, 2 doctor, 3
	 * checkup center.
	 */
	private int tag = 0;
	private String departmentId="";
	private int hospitalId=0;
	/**
	 * Written only by downIt; the search paths reuse whatever values the last downIt call left
	 * here.
	 */
	private String objectId="";
	private String objectType="";
	private String physicalcenterId="";
	private String doctorId="";
	private String titleName="";
	private LinearLayout ll_comment_reply;
	/**
	 * One-based page index sent as pageNum; reset to 1 for fresh loads, incremented for footer
	 * pulls.
	 */
	private int currPageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hop_diss);
		Intent intent = getIntent();
		hospitalId = intent.getExtras().getInt("hospitalId",0);
		doctorId = intent.getExtras().getString("doctorId");
		departmentId = intent.getExtras().getString("departmentId");
		physicalcenterId = intent.getExtras().getString("physicalcenterId");
		titleName =  intent.getExtras().getString("titleName");
		mContext = this;
		// A missing tag defaults to 0, so the list loads hospital comments keyed by hospitalId.
		tag = intent.getExtras().getInt("tag",0);
		initView();
		// The dialog is dismissed only in the success listener.
		DialogUtils.showProgressDialog("正在加载", mContext);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads from the first page, replacing the list rather than
		// appending.
		currPageNum = 1;
		downIt(tag);
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	public void getData(String objectId,String objectType){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("objectId", objectId);
		param.put("objectType", objectType);
		// userId is sent only when someone is logged in; anonymous requests omit the key entirely.
		if (GHApplication.user != null) {
			param.put("userId", GHApplication.user.userId);
		}
		param.put("pageNum", String.valueOf(currPageNum));
		// Must stay in step with the "< 20" end-of-list check in successListener.
		param.put("pageSize", "20");
		// The keyword is trimmed, and whitespace-only input sends no keyword, so it behaves like
		// an unfiltered load.
		if (!TextUtils.isEmpty(et_hop_search.getText().toString().trim())) {
			param.put("keyWord", et_hop_search.getText().toString().trim());
		}
		
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(
				DissActivity.this);
		httpRequest.HttpVolleyRequestPost(
				Urls.GET_COMMENT_LIST, param,
				BaseData.class, CommentListBean.class, successListener(),
				errorListener());
	}
	public void refurbishList(){
		getData(objectId, objectType);
	}
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(final BaseData response) {
				DialogUtils.cancleProgressDialog();
				// With no result list, only the spinners are stopped; the shown comments and the
				// page counter stay as they were.
				if (response.data == null || response.data.result == null) {
					refreshView.onFooterRefreshComplete();
					refreshView.onHeaderRefreshComplete();
					return;
				}
				
				Log.i("***************", response.data.result.toString());
				// Page 1 replaces the list and warns when it is empty; later pages are appended
				// below.
				if (currPageNum == 1) {
					if (response.data.result.size() == 0) {
						Toast.makeText(DissActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					commentListBeans.clear();
				}
				commentListBeans.addAll(response.data.result);
				// A page shorter than 20 marks the end. For example, page 2 returning 7 items
				// appends them and stops further footer loads.
				if(response.data.result.size() < 20){
					refreshView.isEnd();
				}else{
					refreshView.unEnd();
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				mDissAdapter.notifyDataSetChanged();
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// 加载失败：收起刷新，上拉加的页码退回
				if (currPageNum > 1) {
					currPageNum--;
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
			}
		};
	}

	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_name.setText(titleName);
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_collect.setVisibility(View.INVISIBLE);
		iv_hop_search = (ImageView) findViewById(R.id.iv_hop_search);
		et_hop_search = (EditText) findViewById(R.id.et_hop_search);
		lv_hop_diss = (ListView) findViewById(R.id.lv_hop_diss);
		
		ll_comment_reply = (LinearLayout) findViewById(R.id.ll_comment_reply);
		et_reply_content = (EditText) findViewById(R.id.et_reply_content);
		et_reply_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Empty text disables and greys out the send button; any text re-enables it.
				if (TextUtils.isEmpty(s.toString())) {
					bt_reply_send.setClickable(false);
					bt_reply_send.setFocusable(false);
					bt_reply_send.setEnabled(false);
					bt_reply_send.setBackgroundResource(R.drawable.send_de);
					bt_reply_send.setTextColor(getResources().getColor(
							R.color.background));
				} else {
					bt_reply_send.setClickable(true);
					bt_reply_send.setFocusable(true);
					bt_reply_send.setEnabled(true);
					bt_reply_send.setBackgroundResource(R.drawable.login_click_bg);
					bt_reply_send.setTextColor(getResources().getColor(
							R.color.white));
					// Over 200 characters only shows a warning; the text is neither cut nor
					// blocked from sending.
					if(et_reply_content.getText().toString().length() > 200){
						ToastUtil.showToast(mContext, "输入的字数超过了200字!", Toast.LENGTH_SHORT);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
							
			}
			
			@Override
			public void afterTextChanged(Editable s) {
						
			}
		});
		// Looked up after the watcher is attached; the watcher only reaches it on a later text
		// change.
		bt_reply_send = (TextView) findViewById(R.id.bt_reply_send);
		bt_reply_send.setFocusable(false);
		bt_reply_send.setClickable(false);
		bt_reply_send.setEnabled(false);
		
		// The adapter gets the shared list and the tag, so the mode is fixed at creation.
		mDissAdapter = new DissAdapter(mContext, commentListBeans,tag);
		lv_hop_diss.setAdapter(mDissAdapter);
		initListen();
		et_hop_search.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				// Enter starts a fresh search: the list is emptied on screen at once, the keyboard
				// is hidden, and page 1 is requested with the current objectId/objectType.
				// Returning false lets the key event continue.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					currPageNum = 1;
					commentListBeans.clear();
					mDissAdapter.notifyDataSetChanged();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_hop_search.getWindowToken(), 0);
					System.out.println(objectId+"=="+objectType);
					getData(objectId, objectType);
				}
				return false;
			}
		});
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		refreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				 // Pull-down restarts at page 1, so successListener clears and refills the list.
				 currPageNum = 1;
				 downIt(tag);
			}
		});
		refreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pull-up asks for the next page; errorListener undoes this increment on failure.
				currPageNum++;
				downIt(tag);
			}
		});
	}

	private void downIt(int tag) {
		// Sets objectId/objectType from the tag; a tag outside 0 to 3 keeps the previous pair,
		// which starts out empty.
		switch (tag) {
		case 0://医院
			objectId = hospitalId + "";
			objectType = "0";
			
			break;

		case 1://科室
			objectId = departmentId;
			objectType = "1";
			
			break;
			
		case 2://医生
			objectId = doctorId;
			objectType = "2";
			
			break;
			
		case 3://体检
			objectId = physicalcenterId;
			objectType = "3";
			
			break;
			
		}
		System.out.println(objectId+"=="+objectType);
		getData(objectId, objectType);
	}
	/**
	 * showReplyView, hideReplyView and the two getters expose the reply box to code outside this
	 * activity.
	 */
	public void showReplyView() {
		ll_comment_reply.setVisibility(View.VISIBLE);
	}
	public void hideReplyView() {
		ll_comment_reply.setVisibility(View.GONE);
	}
	
	public EditText getReplyContentET() {
		return et_reply_content;
	}
	 
	public TextView getSendBT() {
		return bt_reply_send;
	}

	private void initListen() {
		iv_title_back.setOnClickListener(this);
		iv_hop_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			this.finish();
			break;
		case R.id.iv_hop_search:
			// Unlike the Enter key, the icon refuses an empty keyword and does not clear the list
			// first; the page-1 result replaces it when it arrives.
			if (TextUtils.isEmpty(et_hop_search.getText().toString().trim())) {
				Toast.makeText(mContext, "输入框的内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				currPageNum = 1;
				System.out.println(objectId+"=="+objectType);
				getData(objectId, objectType);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 点击空白处隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, a touch outside the focused EditText hides the keyboard, and the
		// touch is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
                
                InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
		}
		// Other events go first to the window's views and fall back to the activity's onTouchEvent
		// when none consume them.
		if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
	}
	
	public  boolean isShouldHideInput(View v, MotionEvent event) {
	    // Only an EditText holding focus can trigger hiding; with no focus or a non-text view, the
	    // keyboard is left alone.
	    if (v != null && (v instanceof EditText)) {
	        int[] leftTop = { 0, 0 };
	        //获取输入框当前的location位置
	        v.getLocationInWindow(leftTop);
	        int left = leftTop[0];
	        int top = leftTop[1];
	        int bottom = top + v.getHeight();
	        int right = left + v.getWidth();
	        // Strict comparisons count the edge as outside. For example, a field at left 20, top
	        // 100, 300 wide and 50 high keeps the keyboard for a touch at (150,120) but hides it
	        // at (20,120).
	        if (event.getX() > left && event.getX() < right
	                && event.getY() > top && event.getY() < bottom) {
	            // 点击的是输入框区域，保留点击EditText的事件
	            return false;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}

}
