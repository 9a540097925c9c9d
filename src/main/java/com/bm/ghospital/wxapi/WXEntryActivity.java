/*
 * Receives the WeChat SDK result after an authorization request and exchanges the returned code
 * for an openid over HTTP using Volley. It then logs in with that openid when GHApplication.user
 * is null, or binds it to the current user otherwise. Results go back through the static
 * LoginActivity.WXFROM: 1 after a successful login, and 2 after a denial, a cancel, any other
 * error code, a failed exchange or a response without an openid. Bind success finishes the
 * activity without touching WXFROM.
 */
package com.bm.ghospital.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bm.ghospital.activity.LoginActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.utils.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：微信接受数据
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the launching intent and calls onReq or onResp on this handler; the
        // static LoginActivity.api must be set before WeChat starts this activity.
        LoginActivity.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Denied, cancelled and unrecognised codes all set WXFROM to 2 and close the activity; only
     * ERR_OK goes on to the token exchange.
     */
    @Override
    public void onResp(BaseResp resp) {
        System.out.println("resp.toString()=========" + resp.toString());
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LoginActivity.WXFROM = 2;
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LoginActivity.WXFROM = 2;
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 用授权码换取openid
                String code = ((SendAuth.Resp) resp).code;
                final String url = Urls.WEIXIN_HOST + "sns/oauth2/access_token?" +
                        "appid=YOUR_WX_APP_ID&" +
                        "secret=YOUR_WX_APP_SECRET&" +
                        "code=" + code + "&" +
                        "grant_type=authorization_code";
                // A new queue is created for each response, and the request runs asynchronously,
                // so its callbacks fire after onResp has returned.
                RequestQueue mQueue = Volley.newRequestQueue(this);
                mQueue.add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject results) {
                        try {
                            // getString throws JSONException when openid is absent, for example
                            // when the endpoint returns an error object, which ends up in the
                            // catch below.
                            String openid = results.getString("openid");
                            // With no logged-in user this is a third-party login; otherwise the
                            // openid is linked to the current account.
                            if (GHApplication.user == null) {
                                getLogin(openid, SHARE_MEDIA.WEIXIN);

                            } else {
                                getBind(openid, SHARE_MEDIA.WEIXIN);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoginActivity.WXFROM = 2;
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Tag", "err : " + error.getMessage());
                        LoginActivity.WXFROM = 2;
                        finish();

                    }
                }));
                break;
            default:
                LoginActivity.WXFROM = 2;
                finish();
                break;

        }
    }

    /**
     * Sends the openid, the current userId and the media's string form to the bind endpoint, so
     * GHApplication.user must still be non-null when this runs; an empty uid only shows a failure
     * toast and closes the activity.
     */
    private void getBind(String uid, final SHARE_MEDIA media) {
        if (!TextUtils.isEmpty(uid)) {
            Log.e("RUN", "6");
            HashMap<String, String> param = new HashMap<>();
            param.put("thirdpartyId", uid);
            Logger.e("TDGTDGTDGDTDG", uid);

            param.put("userId", GHApplication.user.userId);
            param.put("thirdpartyType", "" + media);

            ServiceHttp s = new ServiceHttp(WXEntryActivity.this, Urls.LOGBAING, param, new Response.Listener<BaseData>() {
                @Override
                public void onResponse(BaseData response) {
                    // WXFROM stays unchanged here, unlike the login path.
                    Toast.makeText(WXEntryActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            s.getData();
        } else {
            Log.e("RUN", "7");
            Toast.makeText(WXEntryActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * Sends the openid and media type to the third-party login endpoint; an empty uid shows a
     * failure toast and closes the activity without setting WXFROM.
     */
    private void getLogin(String uid, final SHARE_MEDIA media) {
        if (!TextUtils.isEmpty(uid)) {
            Log.e("RUN", "6");
            HashMap<String, String> param = new HashMap<>();
            param.put("thirdpartyId", uid);
            Logger.e("TDGTDGTDGDTDG", uid);
            param.put("thirdpartyType", "" + media);
            Logger.e("TDGTDGTDGDTDG", "" + media);
            ServiceHttp s = new ServiceHttp(WXEntryActivity.this, Urls.LOGTHIRD, param, new Response.Listener<BaseData>() {
                @Override
                public void onResponse(BaseData response) {
                    // Storing the returned user globally lets later code see a logged-in session,
                    // and setting WXFROM to 1 afterwards signals success to LoginActivity.
                    GHApplication.user = response.data.user;

                    Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    LoginActivity.WXFROM = 1;
                    finish();
                }
            });
            s.getData();
        } else {
            Log.e("RUN", "7");
            Toast.makeText(WXEntryActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            finish();

        }
    }

}
