/*
 * Builds the personal-center screen: it shows either a logged-in header with counters or the login
 * and register entries, depending on whether the static GHApplication.user is set. Each onResume
 * rechecks that user. When set, it repaints the header from the cached fields at once and posts a
 * profile request whose response copies new values into GHApplication.user and updates the views
 * again. When unset, it switches to the logged-out layout and zeroes the counters. Clicks open
 * other activities, most behind a login prompt, or post a sign-in request that ends with a refresh
 * and a badge animation. The host must be MainActivity, and the view fields bound in initView must
 * exist before onResume or onClick run.
 */
package com.bm.ghospital.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.LoginActivity;
import com.bm.ghospital.activity.MainActivity;
import com.bm.ghospital.activity.MyCenterActivity;
import com.bm.ghospital.activity.MyCollectionActivity;
import com.bm.ghospital.activity.MyCommentActivity;
import com.bm.ghospital.activity.MyIntegralActivity;
import com.bm.ghospital.activity.RegistActivity;
import com.bm.ghospital.activity.SettingActivity;
import com.bm.ghospital.activity.SigninActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.UserInfo;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.DigUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.NetPictureUtils;
import com.bm.ghospital.utils.ToastUtil;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class PersonCenterFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view kept across onCreateView calls, so the fragment reuses one inflated tree and the
	 * fields bound to it instead of inflating again.
	 */
	private View my_center;
	private TextView tv_login, tv_regist, tv_my_dengji, tv_my_phone, tv_my_score,
			tv_my_collectionNum, tv_my_concernNum, tv_qiandao, tv_wangyou_qiandaoshu;
	private ImageView iv_icon_person, iv_my_dengji;
	private LinearLayout ll_myjifen, ll_login_success;
	/**
	 * bt_home_tishi is handed to MainActivity's getNewPinlun and hideTishi; bt_home_tishi_qiandao
	 * shows the user's signinScore and is visible only while signinstatus is "0".
	 */
	private Button bt_home_tishi,bt_home_tishi_qiandao;
	SharedPreferencesUtils share = new SharedPreferencesUtils();
	private RelativeLayout rl_qiandao;
	/**
	 * Assigned in initView by casting getActivity(); onResume and onClick call MainActivity
	 * methods through it.
	 */
	private MainActivity activity;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// On a later onCreateView the cached view may still be attached to its previous parent,
		// and Android refuses to add a view that already has a parent, so it is detached first.
		if (my_center != null) {
			ViewGroup parent = (ViewGroup) my_center.getParent();
			if (parent != null) {
				parent.removeView(my_center);
			}
		} else {
			// Inflation and initView happen only on this first pass, so listeners and view fields
			// are bound exactly once for the cached tree.
			my_center = inflater.inflate(R.layout.my_center, null);
			this.initView();
		}
		return my_center;
	}

	private void initView() { 
		tv_login = (TextView) my_center.findViewById(R.id.tv_login);
		tv_regist = (TextView) my_center.findViewById(R.id.tv_regist);
		iv_my_dengji = (ImageView) my_center.findViewById(R.id.iv_my_dengji);
		tv_regist.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		iv_icon_person = (ImageView) my_center.findViewById(R.id.iv_icon_person);
		iv_icon_person.setOnClickListener(this);
		ll_myjifen = (LinearLayout) my_center.findViewById(R.id.ll_myjifen);
		ll_myjifen.setOnClickListener(this);
		LinearLayout ll_comment = (LinearLayout) my_center.findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);
		LinearLayout ll_setting = (LinearLayout) my_center.findViewById(R.id.ll_setting);
		ll_setting.setOnClickListener(this);
		LinearLayout ll_collention = (LinearLayout) my_center.findViewById(R.id.ll_collention);
		ll_collention.setOnClickListener(this);
		LinearLayout ll_share = (LinearLayout) my_center.findViewById(R.id.ll_share);
		ll_share.setOnClickListener(this);
		ll_login_success = (LinearLayout) my_center.findViewById(R.id.ll_login_success);
		tv_qiandao = (TextView) my_center.findViewById(R.id.tv_qiandao);
		tv_qiandao.setOnClickListener(this);
		tv_my_dengji = (TextView) my_center.findViewById(R.id.tv_my_dengji);
		tv_my_phone = (TextView) my_center.findViewById(R.id.tv_my_phone);
		tv_my_score = (TextView) my_center.findViewById(R.id.tv_my_score);
		tv_my_collectionNum = (TextView) my_center.findViewById(R.id.tv_my_collectionNum);
		tv_my_concernNum = (TextView) my_center.findViewById(R.id.tv_my_concernNum);
		LinearLayout ll_qiandao_list = (LinearLayout) my_center.findViewById(R.id.ll_qiandao_list);
		ll_qiandao_list.setOnClickListener(this);
		tv_wangyou_qiandaoshu = (TextView) my_center.findViewById(R.id.tv_wangyou_qiandaoshu);
		bt_home_tishi = (Button) my_center.findViewById(R.id.bt_home_tishi);
		rl_qiandao = (RelativeLayout) my_center.findViewById(R.id.rl_qiandao);
		bt_home_tishi_qiandao = (Button) my_center.findViewById(R.id.bt_home_tishi_qiandao);
		// This cast requires the fragment to be hosted by MainActivity; any other host throws
		// ClassCastException here.
		activity = (MainActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on every return to this fragment, so login or logout done in other
		// activities shows up here. loginSuccess paints from the cached user fields immediately,
		// and the getData response later overwrites them.
		if (GHApplication.user != null) {
			getData(GHApplication.user.userId);
			loginSuccess();
			// The stored boolean "SET" picks which MainActivity method receives bt_home_tishi.
			if (SharedPreferencesUtils.getInstance().getBoolean("SET")) {
				activity.getNewPinlun(bt_home_tishi);
			} else {
				activity.hideTishi(bt_home_tishi);
			}
		} else {
			logoutSuccess();
			// Needed in addition to logoutSuccess, which only switches visibility and the avatar
			// and never clears the counter texts.
			resitData();
		}
	}

	@Override
	public void onClick(View v) {
		// Comment, avatar, points, collection and sign-in list require GHApplication.user and
		// otherwise show the DigUtils login prompt; login, register, sign-in, share and setting
		// have no such branch.
		switch (v.getId()) {

		case R.id.ll_comment:
			// The hint button is hidden on every tap of this row, before the login check.
			activity.hideTishi(bt_home_tishi);
			if (GHApplication.user != null) {
				// 我的评论
				Intent commIntent = new Intent(getActivity(), MyCommentActivity.class);
				startActivity(commIntent);
			} else {
				DigUtils.DialogToast(getActivity(), "您还未登录,是否现在登录?", "登录", "稍后");
			}
			break;
		case R.id.tv_login:
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.iv_icon_person:
			if (GHApplication.user != null) {
				Intent iconc = new Intent(getActivity(), MyCenterActivity.class);
				startActivity(iconc);
				// Called right after startActivity so the custom enter and exit animations replace
				// the default transition.
				getActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
			} else {
				DigUtils.DialogToast(getActivity(), "您还未登录,是否现在登录?", "登录", "稍后");
			}
			break;
		case R.id.tv_regist:
			Intent regIntent = new Intent(getActivity(), RegistActivity.class);
			startActivity(regIntent);
			break;
		case R.id.tv_qiandao:
			// Status "0" sends the sign-in request and "1" shows an already-signed-in toast; any
			// other value, including null, does nothing.
			if ("0".equals(GHApplication.user.signinstatus)) {
				if (GHApplication.user != null) {
					QiandaoData(GHApplication.user.userId);
				}
			} else if ("1".equals(GHApplication.user.signinstatus)) {
				ToastUtil.showToast(getActivity(), "亲，您已经签到了哦~~~", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ll_myjifen:
			if (GHApplication.user != null) {
				Intent jfIntent = new Intent(getActivity(), MyIntegralActivity.class);
				// The "score" extra is attached only when score is non-null, so MyIntegralActivity
				// may receive no such extra.
				if (GHApplication.user != null && GHApplication.user.score != null) {
					jfIntent.putExtra("score", GHApplication.user.score);
				}
				startActivity(jfIntent);
			} else {
				DigUtils.DialogToast(getActivity(), "您还未登录,是否现在登录?", "登录", "稍后");
			}
			break;
		case R.id.ll_collention:
			// 我的收藏
			if (GHApplication.user != null) {
				Intent collenIntent = new Intent(getActivity(), MyCollectionActivity.class);
				collenIntent.putExtra("Title", 0);
				startActivity(collenIntent);
			} else {
				DigUtils.DialogToast(getActivity(), "您还未登录,是否现在登录?", "登录", "稍后");
			}
			break;
		case R.id.ll_qiandao_list:
			if (GHApplication.user != null) {
				// A sign-in count of exactly "0" shows a toast instead of opening SigninActivity;
				// null or any other value opens the list.
				if ("0".equals(GHApplication.user.siginNum)) {
					Toast.makeText(getActivity(), "暂无签到记录!", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(getActivity(), SigninActivity.class);
					startActivity(i);
				}
			} else {
				DigUtils.DialogToast(getActivity(), "您还未登录,是否现在登录?", "登录", "稍后");
			}
			break;
		case R.id.ll_share:
			// 分享
			MainActivity act = (MainActivity) getActivity();
			act.Share(act, getResources().getString(R.string.share_content), "");
			break;
		case R.id.ll_setting:
			// 设置
			Intent setIntent = new Intent(getActivity(), SettingActivity.class);
			startActivity(setIntent);
			break;
		default:
			break;
		}
	}

	// 签到接口
	private void QiandaoData(String userId) {
		// The POST sends only userId and passes no error listener, so only a successful response
		// leads to any UI change.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
		request.HttpVolleyRequestPost(Urls.QIANDAO, param, BaseData.class, null, QiandaoSuccessListenen(), null);
	}

	private Response.Listener<BaseData> QiandaoSuccessListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// 已离开本页（fragment已脱离activity）时不再刷新
				if (getActivity() == null) {
					return;
				}
				if (GHApplication.user != null) {
					// loginSuccess first repaints with the still-old signinstatus; the getData
					// response then updates the label and badge if the server reports status "1".
					loginSuccess();
					getData(GHApplication.user.userId);
				}
				// The shake and a fade from opaque to transparent run together for 1000 ms in one
				// set that shares its interpolator. fillAfter is not set, so the badge returns to
				// full opacity once the set ends; it disappears only if the refresh marks the user
				// as signed in.
				Animation animation= AnimationUtils.loadAnimation(getActivity(),R.anim.shake);
				animation.setDuration(1000);
				animation.setFillBefore(true);
				AlphaAnimation al=new AlphaAnimation(1,0);
				al.setDuration(1000);
				AnimationSet aniSet= new AnimationSet(true);
				aniSet.addAnimation(animation);
				aniSet.addAnimation(al);
				bt_home_tishi_qiandao.startAnimation(aniSet);
			}
		};
	}

	// 登录成功
	public void loginSuccess() {
		// Dereferences GHApplication.user without a check, so callers must call it only when the
		// user is set; it shows the logged-in block and sign-in row and hides login and register.
		ll_login_success.setVisibility(View.VISIBLE);
		tv_regist.setVisibility(View.GONE);
		rl_qiandao.setVisibility(View.VISIBLE);
		tv_login.setVisibility(View.GONE);
		// A status other than "1" or "0" leaves the sign-in text and badge as they were.
		if ("1".equals(GHApplication.user.signinstatus)) {
			bt_home_tishi_qiandao.setVisibility(View.GONE);
			tv_qiandao.setText("已签到");
		} else if ("0".equals(GHApplication.user.signinstatus)) {
			bt_home_tishi_qiandao.setVisibility(View.VISIBLE);
			tv_qiandao.setText("签到");
		}

		if (GHApplication.user.levelName != null) {
			tv_my_dengji.setText(GHApplication.user.levelName);
		}

		if (GHApplication.user.mobile != null) {
			// The pulse plays on every call when a mobile number is present, so each resume
			// animates the name.
			YoYo.with(Techniques.Pulse).duration(500).playOn(tv_my_phone);
			// Nickname wins; a null or empty nickname falls back to the mobile number.
			if (TextUtils.isEmpty(GHApplication.user.nickname)) {
				tv_my_phone.setText(GHApplication.user.mobile);
			} else {
				tv_my_phone.setText(GHApplication.user.nickname);
			}
		}

		// The avatar is drawn rounded through NetPictureUtils.toRoundBitmap; a null bitmap falls
		// back to R.drawable.person, and load failures and cancellations do nothing here.
		if (GHApplication.user.head != null) {
			ImageLoader.getInstance().displayImage(GHApplication.user.head, iv_icon_person,
					CommentUtils.getSpecialOptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
							if (loadedImage != null) {
								imageView.setImageBitmap(NetPictureUtils.toRoundBitmap(loadedImage));
							} else {
								iv_icon_person.setImageResource(R.drawable.person);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

		}

	}

	// 退出登录
	public void logoutSuccess() {
		// Switches to the logged-out layout. If GHApplication.user is still set, level, name and
		// avatar are repainted from it; if it is null, only the avatar is reset to the
		// placeholder.
		ll_login_success.setVisibility(View.GONE);
		tv_regist.setVisibility(View.VISIBLE);
		rl_qiandao.setVisibility(View.GONE);
		tv_login.setVisibility(View.VISIBLE);
		if (GHApplication.user != null) {
			if (GHApplication.user.levelName != null) {
				tv_my_dengji.setText(GHApplication.user.levelName);
			}
			if (GHApplication.user.mobile != null) {
				if (TextUtils.isEmpty(GHApplication.user.nickname)) {
					tv_my_phone.setText(GHApplication.user.mobile);
				} else {
					tv_my_phone.setText(GHApplication.user.nickname);
				}
			}

			if (GHApplication.user.head != null) {
				ImageLoader.getInstance().displayImage(GHApplication.user.head, iv_icon_person,
						CommentUtils.getSpecialOptions(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								ImageView imageView = (ImageView) view;
								if (loadedImage != null) {
									imageView.setImageBitmap(NetPictureUtils.toRoundBitmap(loadedImage));
								} else {
									iv_icon_person.setImageResource(R.drawable.person);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});

			}

		} else {
			iv_icon_person.setImageResource(R.drawable.person);
		}
	}

	// 获取用户信息
	private void getData(String userId) {
		// Same userId POST as sign-in, but UserInfo.class is passed so the response's data.user is
		// parsed and read by successListenen.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getActivity());
		request.HttpVolleyRequestPost(Urls.MYCENTER, param, BaseData.class, UserInfo.class, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(final BaseData response) {
				// Nine fields are copied into the shared user; head and mobile are not copied, so
				// they keep the values they had before. response.data is read without a null
				// check.
				if (response.data.user != null) {
					GHApplication.user.collectionNum = response.data.user.collectionNum;
					GHApplication.user.concernNum = response.data.user.concernNum;
					GHApplication.user.score = response.data.user.score;
					GHApplication.user.siginNum = response.data.user.siginNum;
					GHApplication.user.signinstatus = response.data.user.signinstatus;
					GHApplication.user.nickname = response.data.user.nickname;
					GHApplication.user.levelPicture = response.data.user.levelPicture;
					GHApplication.user.signinScore = response.data.user.signinScore;
					GHApplication.user.levelName = response.data.user.levelName;

					if (!TextUtils.isEmpty(GHApplication.user.levelName)) {
						Logger.e(".levelName", GHApplication.user.levelName + "测试");
						tv_my_dengji.setText(GHApplication.user.levelName);
					}
					// Set even when signinScore is null, in which case the badge shows empty text.
					bt_home_tishi_qiandao.setText(GHApplication.user.signinScore);
					if (GHApplication.user.collectionNum != null) {
						tv_my_collectionNum.setText(GHApplication.user.collectionNum);
					}
					if (GHApplication.user.concernNum != null) {
						tv_my_concernNum.setText(GHApplication.user.concernNum);
					}
					if (GHApplication.user.score != null) {
						tv_my_score.setText(GHApplication.user.score);
					}
					if (GHApplication.user.siginNum != null) {
						tv_wangyou_qiandaoshu.setText(GHApplication.user.siginNum);
					}
					// Same status rule as loginSuccess: "1" shows the signed label and hides the
					// badge, "0" shows the sign label and badge, other values leave both
					// unchanged.
					if ("1".equals(GHApplication.user.signinstatus)) {
						tv_qiandao.setText("已签到");
						bt_home_tishi_qiandao.setVisibility(View.GONE);
					} else if ("0".equals(GHApplication.user.signinstatus)) {
						tv_qiandao.setText("签到");
						bt_home_tishi_qiandao.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(GHApplication.user.head)) {
						ImageLoader.getInstance().displayImage(GHApplication.user.head, iv_icon_person,
								CommentUtils.getSpecialOptions(), new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										ImageView imageView = (ImageView) view;
										if (loadedImage != null) {
											imageView.setImageBitmap(NetPictureUtils.toRoundBitmap(loadedImage));
										} else {
											iv_icon_person.setImageResource(R.drawable.person);
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});

					}
					// A non-empty levelPicture shows the level icon. Otherwise the icon becomes
					// INVISIBLE rather than GONE, so it keeps its space in the layout.
					if (!TextUtils.isEmpty(GHApplication.user.levelPicture)) {
						iv_my_dengji.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(GHApplication.user.levelPicture, iv_my_dengji,
								CommentUtils.getSpecialOptions(), new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										ImageView imageView = (ImageView) view;
										if (loadedImage != null) {
											// Width is cast to float before dividing, so a 60x40
											// image gives 1.5 * 25 = 37.5 dp wide by 25 dp high,
											// and both values are converted to pixels by dip2px.
											int width = loadedImage.getWidth();
											int height = loadedImage.getHeight();
											// keep the level icon's aspect ratio at a height of 25dp
											RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
													CommentUtils.dip2px(imageView.getContext(), (float) width / height * 25),
													CommentUtils.dip2px(imageView.getContext(), 25));
											imageView.setLayoutParams(lp);
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});

					} else {
						iv_my_dengji.setVisibility(View.INVISIBLE);
					}
					// Uses the refreshed nickname with the older cached mobile as the fallback,
					// since mobile is not copied from the response.
					if (TextUtils.isEmpty(GHApplication.user.nickname)) {
						tv_my_phone.setText(GHApplication.user.mobile);
					} else {
						tv_my_phone.setText(GHApplication.user.nickname);
					}

				}
			}
		};
	}

	// 退出清空数据
	public void resitData() {
		// Only the counters, avatar and hint button are reset; the level and name labels keep
		// whatever text they last held, but they sit inside the hidden logged-in block.
		tv_my_collectionNum.setText("0");
		tv_my_concernNum.setText("0");
		tv_my_score.setText("0");
		tv_wangyou_qiandaoshu.setText("0");
		iv_icon_person.setImageResource(R.drawable.person);
		bt_home_tishi.setVisibility(View.GONE);
	}

}
