/*
 * Runs the final step of registration for the mobile number passed in the launching Intent's
 * "username" extra. The user types a new password twice, picks a sex in a two-row dialog and a
 * home city via ChooseCityActivity, whose result comes back through onActivityResult. initView
 * adds listeners that warn about password length and show or hide the mismatch row while typing.
 * Submitting runs canRegist, and only when it returns true does it show a progress dialog and call
 * regist, which posts the form; the success listener closes the dialog and finishes the screen.
 * dispatchTouchEvent and isShouldHideInput hide the soft keyboard when a tap lands outside the
 * focused EditText.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.MD5Tools;

import java.util.HashMap;

public class ConfirmationPasswordActivity extends Activity implements View.OnClickListener {
    private final String TAG = "ConfirmationPasswordActivity";


    private PopupWindow popupMenu;


    private TextView tv_revise_tijiao;
    private EditText agin_password;
    private EditText new_password;
    private LinearLayout ll_error_msg;

    /**
     * Filled from the "username" extra in onCreate; sent as the "mobile" parameter and also
     * checked in both password-mismatch tests.
     */
    private String username = "";

    private Dialog alertDialog;

    private TextView tv_mysex;
    private TextView etv_myadress;
    private View mAddressCity;
    // 列表滚动状态
    private boolean scrolling = false;
    private int mActiveCountry;
    private int[] mActiveCities = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private int areaID = 0;
    /**
     * Defaults sent as cityId and checked as cityName unless initView replaces them from
     * GHApplication.CCity or a city chooser result does.
     */
    private String cityID = "3";
    private String cityName = "天津";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_password);
        // The launching Intent must carry extras; with none, getExtras returns null and the next
        // line throws.
        Bundle bundle = getIntent().getExtras();
        username = bundle.getString("username");
        initTitle();
        initView();
    }

    private void initView() {
        LinearLayout ll_queren_password = (LinearLayout) findViewById(R.id.ll_queren_password);
        ll_error_msg = (LinearLayout) findViewById(R.id.ll_error_msg);

        // On the revise_password layout this screen hides ll_queren_password and shows the rl_nick
        // and rl_address rows for sex and city.
        ll_queren_password.setVisibility(View.GONE);

        agin_password = (EditText) findViewById(R.id.agin_password);
        new_password = (EditText) findViewById(R.id.new_password);

        RelativeLayout rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        RelativeLayout rl_address = (RelativeLayout) findViewById(R.id.rl_address);

        rl_nick.setVisibility(View.VISIBLE);
        rl_address.setVisibility(View.VISIBLE);

        tv_revise_tijiao = (TextView) findViewById(R.id.tv_revise_tijiao);
        tv_revise_tijiao.setOnClickListener(this);

        etv_myadress = (TextView) findViewById(R.id.etv_myadress);
        // Prefills the city from the application-wide current city, looking up its id, so the user
        // only opens the chooser to change it.
        if (!TextUtils.isEmpty(GHApplication.CCity)) {
            cityName = GHApplication.CCity;
            cityID = GHApplication.getCityId(cityName, this);
            etv_myadress.setText(cityName);
        }
        tv_mysex = (TextView) findViewById(R.id.tv_mysex);
        tv_mysex.setFocusable(true);
        tv_mysex.setOnClickListener(this);
        etv_myadress.setFocusable(true);
        etv_myadress.setOnClickListener(this);

        new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when the field loses focus. A password under 6 characters just
                // shows a toast and does not block, and an empty confirmation field that differs
                // from a typed password also reveals the error row.
                if (!hasFocus) {
                    if (new_password.getText().toString().length() < 6) {
                        Toast.makeText(getApplicationContext(), "密码长度限制6-16位", Toast.LENGTH_SHORT).show();
                    }
                    if (!agin_password.getText().toString().trim().equals(new_password.getText().toString().trim()) && username != "") {
                        ll_error_msg.setVisibility(View.VISIBLE);
                    } else {
                        ll_error_msg.setVisibility(View.GONE);
                    }
                }

            }
        });
        //给密码添加监听
        new_password.addTextChangedListener(new TextWatcher() {
            // temp is set in onTextChanged, which runs before afterTextChanged, so it holds the
            // full text after the edit.
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = new_password.getSelectionStart();
                editEnd = new_password.getSelectionEnd();
                // Example: typing a 17th character with the cursor at 17 gives editStart 17, so
                // delete(16, 17) removes the character just typed and the text is back to 16.
                if (temp.length() > 16) {
                    Toast.makeText(ConfirmationPasswordActivity.this, "密码长度限制6-16位", Toast.LENGTH_SHORT).show();
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    new_password.setText(s);
                    new_password.setSelection(tempSelection);
                }
            }
        });
    }

    private void initTitle() {
        // 头布局
        TextView search = (TextView) findViewById(R.id.search);
        search.setText("确认密码");
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_mysex:
                showDialog();
                break;
            case R.id.etv_myadress:
                Intent inte = new Intent(this, ChooseCityActivity.class);
                startActivityForResult(inte, 1);
                break;
            case R.id.tv_revise_tijiao:// 点击提交按钮,提交注册信息
                // canRegist shows its own message when a check fails, so nothing is sent and no
                // progress dialog appears.
                if (canRegist()) {
                    DialogUtils.showProgressDialog("正在注册", this);
                    regist();
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result overwrites the city, whatever requestCode or resultCode is; missing
        // extras would set cityName and cityID to null.
        if (data != null) {
            cityName = data.getStringExtra("cityName");
            cityID = data.getStringExtra("cityID");
            etv_myadress.setText(cityName);
        }
    }

    // 注册事件
    private void regist() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("mobile", username);
        // Only the confirmation field is hashed; canRegist has already required both trimmed
        // fields to match, so it is the same password.
        param.put("password", MD5Tools.encodeByMD5(agin_password.getText().toString().trim()));
        Logger.e("TAG", username);
        // Maps the label "男" to "0" and "女" to "1"; any other text leaves sex out of the request.
        if (!TextUtils.isEmpty(tv_mysex.getText().toString())) {
            if (tv_mysex.getText().toString().equals("男")) {
                param.put("sex", "0");
            } else if ((tv_mysex.getText().toString().equals("女"))) {
                param.put("sex", "1");
            }
        }
        param.put("cityId", cityID);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(
                this);
        // Only a success listener is passed, so the progress dialog shown in onClick is closed
        // only in successlisten.
        request.HttpVolleyRequestPost(Urls.REGIST, param, BaseData.class, null, successlisten(), null);
    }

    private Response.Listener<BaseData> successlisten() {

        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                // Closes the progress dialog opened in onClick, then finishes to return to the
                // previous screen.
                DialogUtils.cancleProgressDialog();
                Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        };

    }

    /**
     * Checks run in a fixed order and stop at the first failure: new password empty, confirmation
     * empty, mismatch, length, sex, address text, city name; only when all pass does it return
     * true.
     */
    private boolean canRegist() {
        boolean hadNext = false;
        if (TextUtils.isEmpty(new_password.getText().toString())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(agin_password.getText().toString())) {
            Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();

        } else if (!agin_password.getText().toString().trim().equals(new_password.getText().toString().trim()) && username != "") {
            ll_error_msg.setVisibility(View.VISIBLE);
        } else {
            // Length is measured on the trimmed new password: "abc" (3) fails, "abcdef" (6)
            // passes, and any 17-character value fails.
            if (!(new_password.getText().toString().trim().length() <= 16 && new_password.getText().toString().trim().length() >= 6)) {
                Toast.makeText(getApplicationContext(), "密码长度限制6-16位", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils
                        .isEmpty(tv_mysex.getText().toString())) {
                    Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etv_myadress.getText().toString())) {
                    Toast.makeText(this, "常住地不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(cityName)) {
                    Toast.makeText(this, "城市不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    hadNext = true;
                }
            }
        }
        return hadNext;
    }

    private void showDialog() {
        // Each call builds a new dialog with the dialog_two layout and stores it in alertDialog so
        // the row listeners can dismiss it.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();// 确定在getWindow()前调用.设置宽和高，不得超过屏幕
        WindowManager manager = this.getWindowManager();
        Display display = manager.getDefaultDisplay();
        // 获取屏幕的宽和高
        int width = display.getWidth();
        int height = display.getHeight();

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 窗口里面的内容
        alertDialog.getWindow().setContentView(R.layout.dialog_two);

        final ImageView alerdig_two_Iv1 = (ImageView) alertDialog.getWindow().findViewById(R.id.alerdig_two_Iv1);
        final ImageView alerdig_two_Iv2 = (ImageView) alertDialog.getWindow().findViewById(R.id.alerdig_two_Iv2);

        LinearLayout dialog_two_ll1 = (LinearLayout) alertDialog.getWindow().findViewById(R.id.dialog_two_ll1);
        LinearLayout dialog_two_ll2 = (LinearLayout) alertDialog.getWindow().findViewById(R.id.dialog_two_ll2);

        // Marks the current choice; when tv_mysex is empty neither image is changed, so the
        // layout's defaults show.
        if ("男".equals(tv_mysex.getText().toString())) {
            alerdig_two_Iv1.setImageResource(R.drawable.sex_true);
            alerdig_two_Iv2.setImageResource(R.drawable.sex_false);
        } else if ("女".equals(tv_mysex.getText().toString())) {
            alerdig_two_Iv1.setImageResource(R.drawable.sex_false);
            alerdig_two_Iv2.setImageResource(R.drawable.sex_true);
        }

        // Each row sets both images, writes its label into tv_mysex for regist and canRegist to
        // read, and closes the dialog.
        dialog_two_ll1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alerdig_two_Iv1.setImageResource(R.drawable.sex_true);
                alerdig_two_Iv2.setImageResource(R.drawable.sex_false);
                tv_mysex.setText("男");
                alertDialog.dismiss();
            }
        });
        dialog_two_ll2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alerdig_two_Iv1.setImageResource(R.drawable.sex_false);
                alerdig_two_Iv2.setImageResource(R.drawable.sex_true);
                tv_mysex.setText("女");
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        // Only ACTION_DOWN is checked, so the keyboard hides at the start of a tap, and the event
        // still goes on through super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the tap falls outside its bounds; with
        // no focus or a non-EditText focus it returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Example: a field at (20, 100) sized 300 by 50 covers x 20 to 320 and y 100 to 150,
            // so a tap at (50, 120) keeps the keyboard and (50, 200) hides it; the checks are
            // strict, so a tap exactly on an edge counts as outside.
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
