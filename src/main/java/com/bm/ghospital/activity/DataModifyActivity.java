/*
 * Lets a user edit a profile's nickname, sex, city and avatar, then submits it to the server.
 * onCreate pre-fills the fields from intent extras and from GHApplication.user. Three picker
 * results come back through onActivityResult: city (request 1), gallery photo (2) and camera photo
 * (1001). The two photo results leave a local path in picUrl. Save runs getData on a worker
 * thread, which builds a multipart post and reports back to mHandler on the UI thread. The camera,
 * gallery and cancel buttons share screen space with the save button and are swapped by xianshi
 * and yincang, with isXian tracking which set is showing.
 */
package com.bm.ghospital.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpPostUtil;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.ErrorUtils;
import com.bm.ghospital.utils.ImageUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.NetPictureUtils;
import com.bm.ghospital.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DataModifyActivity extends Activity implements OnClickListener {

	private ImageView iv_person_icon;
	private EditText edt_mynick;
	private TextView tv_data_save, tv_quxiao, tv_paizhao, tv_tuku, edt_myadress;
	/**
	 * True while the camera, gallery and cancel buttons are visible and save is hidden. xianshi
	 * sets it and yincang clears it.
	 */
	private boolean isXian = false;
	private TextView tv_mysex;
	private String nickName;
	private String address;
	private String sex;
	/**
	 * Local file path of the chosen avatar. When it is null or empty, getData uploads no "head"
	 * file; getData replaces it with the path of the re-saved copy.
	 */
	private String picUrl;
	/**
	 * Sex chooser dialog; it is null until showDialog first runs, so the focus listeners check it
	 * before dismissing.
	 */
	private Dialog alertDialog;
	private String cityName;
	private String cityID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_modify);
		// A missing extra yields null; initView only applies non-empty values, so absent extras
		// leave the layout defaults.
		nickName = getIntent().getStringExtra("nickName");
		address = getIntent().getStringExtra("address");
		sex = getIntent().getStringExtra("sex");
		initTitle();
		initView();
	}

	/**
	 * Created during construction on the UI thread, so these cases run there even when getData's
	 * thread posts them. 5000 means success; 6000 carries an error text in msg.obj.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5000:
				DialogUtils.cancleProgressDialog();
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 6000:
				ErrorUtils.showErrorMsg(DataModifyActivity.this, (String)msg.obj);
				break;
			}
		};
	};

	private void getData() {
		new Thread() {
			public void run() {
				try {
					HttpPostUtil post = new HttpPostUtil(Urls.CHANGEMYSG);
					Logger.e("picUrl", picUrl + "测试");
					// A picked image is reloaded through ImageUtils.getimage and saved again under
					// a name built from the current time in yyyyMMdd_HHmmss form. That new file is
					// what gets uploaded.
					if (!TextUtils.isEmpty(picUrl)) {
						Bitmap bitmaps = ImageUtils.getimage(picUrl);
						String photoName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						picUrl = ImageUtils.saveAndgetMyBitmap(photoName, bitmaps);
						post.addFileParameter("head", new File(picUrl));
					}
					post.addTextParameter("userId", GHApplication.user.userId);
					// Sex is sent only when the label is exactly "男" ("0") or "女" ("1"); any other
					// text sends no sex field.
					if (!TextUtils.isEmpty(tv_mysex.getText().toString())) {
						if (tv_mysex.getText().toString().equals("男")) {
							post.addTextParameter("sex", "0");
						} else if (tv_mysex.getText().toString().equals("女")) {
							post.addTextParameter("sex", "1");
						}
					}
					// The server receives the city id looked up from the displayed city name, not
					// the name itself.
					if (!TextUtils.isEmpty(edt_myadress.getText().toString().trim())) {
						post.addTextParameter("address", GHApplication.getCityId(edt_myadress.getText().toString().trim(), DataModifyActivity.this));
					}
					// Nickname is always sent, even when empty.
					post.addTextParameter("nickname", edt_mynick.getText().toString().trim());
					Logger.e(" address",edt_myadress.getText().toString().trim());
					Logger.e(" nickname", edt_mynick.getText().toString().trim()+"哈哈哈哈");
					// send blocks this worker thread until the reply arrives; the bytes are
					// decoded with the platform default charset and parsed as JSON.
					byte[] bytes = post.send();
					String result = new String(bytes);
					JSONObject jsonResult = new JSONObject(result);
					// Status "0" counts as success; any other status forwards the server's "msg".
					// A missing key throws JSONException, which the catch below handles.
					if (jsonResult.getString("status").equals("0")) {
						mHandler.sendEmptyMessage(5000);
					} else {
						Message message = new Message();
						message.obj = jsonResult.getString("msg");
						message.what = 6000;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					// Network, image or JSON failures all end here and show the generic error
					// string.
					e.printStackTrace();
					mHandler.obtainMessage(6000, getString(R.string.general_error)).sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * Builds a Volley listener that toasts the success text and closes the screen when a BaseData
	 * response arrives.
	 */
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {

				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		};
	}

	private void initView() {
		tv_data_save = (TextView) findViewById(R.id.tv_data_save);
		iv_person_icon = (ImageView) findViewById(R.id.iv_person_icon);
		tv_quxiao = (TextView) findViewById(R.id.tv_quxiao);
		tv_paizhao = (TextView) findViewById(R.id.tv_paizhao);
		tv_tuku = (TextView) findViewById(R.id.tv_tuku);
		iv_person_icon.setOnClickListener(this);
		tv_data_save.setOnClickListener(this);
		tv_quxiao.setOnClickListener(this);
		tv_paizhao.setOnClickListener(this);
		tv_tuku.setOnClickListener(this);
		tv_mysex = (TextView) findViewById(R.id.tv_mysex);
		tv_mysex.setOnClickListener(this);
		edt_mynick = (EditText) findViewById(R.id.edt_mynick);
		edt_mynick.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Caps the nickname at 20 characters by deleting the character at index 20. For
			// example, typing a 21st character removes it again and leaves 20.
			public void afterTextChanged(Editable s) {
				if (s.length() > 20) {
					s.delete(20, 21);
					ToastUtil.showToast(DataModifyActivity.this, "昵称过长", Toast.LENGTH_SHORT);
				}
			}
		});
		edt_myadress = (TextView) findViewById(R.id.edt_myadress);
		edt_myadress.setOnClickListener(this);
		if (!TextUtils.isEmpty(sex)) {
			tv_mysex.setText(sex);
		}
		// Requires GHApplication.user to be non-null at this point.
		if (!TextUtils.isEmpty(GHApplication.user.head)) {
			NetPictureUtils.mSetImageDrawable(GHApplication.user.head, iv_person_icon, 2);
		}
		if (!TextUtils.isEmpty(nickName)) {
			edt_mynick.setText(nickName);
		}
		if (!TextUtils.isEmpty(address)) {
			edt_myadress.setText(address);
		}
		// Gaining or losing focus on either field closes the sex dialog and hides the photo
		// buttons.
		edt_myadress.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				yincang();
			}
		});
		edt_mynick.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				yincang();
			}
		});
	}

	private void initTitle() {
		((TextView) findViewById(R.id.search)).setText("个人信息");
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_person_icon:
			// Tapping the avatar toggles the photo-source buttons.
			if (!isXian) {
				xianshi();
			} else {
				yincang();
			}
			break;
		case R.id.tv_mysex:
			showDialog();
			break;
		case R.id.edt_myadress:
			Intent inte = new Intent(this, ChooseCityActivity.class);
			startActivityForResult(inte, 1);
			break;
		case R.id.tv_data_save:
			// Saving needs a logged-in user with an id. The length is checked again here in case
			// the watcher's single-character deletion left text over 20.
			if (GHApplication.user != null
					&& !TextUtils.isEmpty(GHApplication.user.userId)) {
				if (edt_mynick.getText().toString().length()>20) {
					Toast.makeText(this, "昵称过长", Toast.LENGTH_SHORT).show();
				}else {
					DialogUtils.showProgressDialog("正在修改",this);
					getData();
				}
			}
			break;
		case R.id.tv_paizhao:
			// Each photo option hides the buttons before launching its picker.
			yincang();
			isXian = false;
			dopiccarem();
			break;
		case R.id.tv_tuku:
			yincang();
			isXian = false;
			doPickPhotoFromGallery();
			break;
		case R.id.tv_quxiao:
			yincang();
			isXian = false;
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; the request code alone picks the branch and the returned
		// intent's contents decide the rest.
		Bitmap bitmap = null;
		switch (requestCode) {
		case 1:
			if (data != null) {
				cityName = data.getStringExtra("cityName");
				cityID = data.getStringExtra("cityID");
				edt_myadress.setText(cityName);
			}
			break;
		// With no Uri returned, picUrl keeps any earlier choice, so the preview shows that earlier
		// image. Null shows the memory-card toast.
		case 2:
			if (data != null) {
				if (data.getData() != null) {
					picUrl = doPhoto(data.getData());
				}
			}
			if (picUrl != null) {
				try {
					bitmap = ImageUtils.getimage(picUrl);
					// The preview is drawn as a round bitmap; the upload still uses the file at
					// picUrl.
					Bitmap bitmap2 = ImageUtils.toRoundBitmap(bitmap);
					iv_person_icon.setImageBitmap(bitmap2);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "头像修改失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "图片上传失败,请检查内存卡是否存在",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// The camera returns only a thumbnail in the "data" extra. It is written as JPEG at
		// quality 100 to the external storage root, named after the current time.
		case 1001:
			if (data != null) {
				File dir = Environment.getExternalStorageDirectory();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				File file = new File(dir, sdf.format(new Date()) + ".jpg");
				Bundle extras = data.getExtras();
				if (extras != null && extras.get("data") != null) {
					bitmap = (Bitmap) extras.get("data");
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outputStream);
						picUrl = file.getAbsolutePath();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						// Flushed and closed in finally so the file is complete before
						// ImageUtils.getimage reads it below.
						try {
							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (picUrl != null) {
					try {
						bitmap = ImageUtils.getimage(picUrl);
						Bitmap bitmap2 = ImageUtils.toRoundBitmap(bitmap);
						iv_person_icon.setImageBitmap(bitmap2);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "头像修改失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "图片上传失败,请检查内存卡是否存在",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 返回图片的绝对路径
	 */
	public String doPhoto(Uri photoUri) {
		// Resolves a content Uri to a file path by reading the MediaStore DATA column from the
		// first row. Returns null when the Uri or cursor is null.
		String[] proj = { MediaStore.Images.Media.DATA };
		String path = null;
		if (photoUri != null) {
			Cursor cursor = this.managedQuery(photoUri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	/**
	 * Opens any app that can supply an image; the result arrives as request 2.
	 */
	public void doPickPhotoFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);

	}

	public void dopiccarem() {
		// The camera is launched only when external storage is mounted, because the 1001 branch
		// writes the photo there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 1001);
		} else {
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void showDialog() {
		// A new dialog is built on every call; the field keeps only the latest one for the focus
		// listeners.
		alertDialog = new AlertDialog.Builder(this).create();
		if (isXian) {
			yincang();
		}
		// The custom layout dialog_two is set on the window after show(), and the views are looked
		// up from that window.
		alertDialog.show();
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay(); // 为获取屏幕宽、高
		int width = display.getWidth();
		int height = display.getHeight();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		alertDialog.getWindow().setContentView(R.layout.dialog_two);
		alertDialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		final ImageView alerdig_two_Iv1 = (ImageView)alertDialog.getWindow().findViewById(R.id.alerdig_two_Iv1);
		final ImageView alerdig_two_Iv2 = (ImageView)alertDialog.getWindow().findViewById(R.id.alerdig_two_Iv2);
		LinearLayout dialog_two_ll1 = (LinearLayout)alertDialog.getWindow().findViewById(R.id.dialog_two_ll1);
		LinearLayout dialog_two_ll2 = (LinearLayout)alertDialog.getWindow().findViewById(R.id.dialog_two_ll2);
		// Pre-marks the current choice: the first row stands for "男" and the second for "女". Any
		// other label leaves both icons as in the layout.
		if ("男".equals(tv_mysex.getText().toString())) {
			alerdig_two_Iv1.setImageResource(R.drawable.sex_true);
			alerdig_two_Iv2.setImageResource(R.drawable.sex_false);
		}else if ("女".equals(tv_mysex.getText().toString())) {
			alerdig_two_Iv1.setImageResource(R.drawable.sex_false);
			alerdig_two_Iv2.setImageResource(R.drawable.sex_true);
		}
		dialog_two_ll1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picking a row updates both icons and the sex label, then closes the dialog. The
				// choice is only sent on save.
				alerdig_two_Iv1.setImageResource(R.drawable.sex_true);
				alerdig_two_Iv2.setImageResource(R.drawable.sex_false);
				tv_mysex.setText("男");
				alertDialog.dismiss();
			}
		});
		dialog_two_ll2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alerdig_two_Iv1.setImageResource(R.drawable.sex_false);
				alerdig_two_Iv2.setImageResource(R.drawable.sex_true);
				tv_mysex.setText("女");
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Shows the photo-source buttons in place of save. It is only called while isXian is false, so
	 * the flip sets it to true.
	 */
	private void xianshi() {
		tv_data_save.setVisibility(View.INVISIBLE);
		tv_paizhao.setVisibility(View.VISIBLE);
		tv_tuku.setVisibility(View.VISIBLE);
		tv_quxiao.setVisibility(View.VISIBLE);
		isXian = !isXian;
	}

	/**
	 * Restores save and hides the photo buttons. Safe to call repeatedly, since it assigns fixed
	 * values.
	 */
	private void yincang() {
		isXian = false;
		tv_data_save.setVisibility(View.VISIBLE);
		tv_paizhao.setVisibility(View.INVISIBLE);
		tv_tuku.setVisibility(View.INVISIBLE);
		tv_quxiao.setVisibility(View.INVISIBLE);
	}
}
