/*
 * Shows the regist layout with its title set to "找回密码" and a back button that closes the screen;
 * nothing else is wired up and no request is sent.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.ghospital.R;

/**
 * 找回密码页面
 */
public class ForgetPasswordActivity extends Activity implements
        View.OnClickListener {

    private ImageView ibt_top_back;
    private TextView tv_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The registration layout is reused here; only the title text differs.
        setContentView(R.layout.regist);
        initTitle();
    }

    private void initTitle() {
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("找回密码");
        ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
        ibt_top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered, so every other id falls to the empty default.
        switch (v.getId()) {
            case R.id.ibt_top_back:
                finish();
                break;
            default:
                break;
        }

    }

}
