/*
 * Signs the user in with phone number and password. The login button checks both fields, then
 * Login posts them to LoginUrl.loginUrl. On a success state the token, nickname and head image are
 * written both to the "user" shared preferences and to StaticData, MainActivity is started and
 * this screen finishes. Any other state, a JSON error or a network failure leaves the user here
 * with a toast, and the wait dialog closes on each outcome of the request.
 */
package com.ds.hanfuqing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.utils.LoginUrl;
import com.ds.utils.StaticData;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同袍登录：手机号 + 密码。成功后把 Token、NickName、HeadImg 存进 "user" 偏好和 StaticData，
 * 再回到 MainActivity。
 */
public class LoginActivity extends AppCompatActivity {

    ImageView login_back;
    EditText login_phone, login_pwd;
    Button login_btn;
    HttpUtils httpUtils;
    KyLoadingBuilder waitBuilder;//等待框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        HideMainStatusbar();
        httpUtils = new HttpUtils();
        InitWait();
        FindView();
        SetListener();
    }

    private void FindView() {
        login_back = (ImageView) findViewById(R.id.login_back);
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_pwd = (EditText) findViewById(R.id.login_pwd);
        login_btn = (Button) findViewById(R.id.login_btn);
    }

    private void SetListener() {
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is trimmed but the password is not, so spaces in a password are sent
                // as typed, and a password of only spaces passes the empty check.
                String phone = login_phone.getText().toString().trim();
                String pwd = login_pwd.getText().toString();
                // The phone is checked first, so with both fields empty only the phone prompt
                // appears.
                if (phone.length() < 1) {
                    Toast.makeText(LoginActivity.this, "请同袍输入手机号", Toast.LENGTH_SHORT).show();
                } else if (pwd.length() < 1) {
                    Toast.makeText(LoginActivity.this, "请同袍输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    Login(phone, pwd);
                }
            }
        });
    }

    //登录
    private void Login(String phone, String pwd) {
        RequestParams params = new RequestParams();
        // No token is sent here, unlike the other requests, since the token is what this call
        // returns.
        params.addBodyParameter("PhoneNumber", phone);
        params.addBodyParameter("Password", pwd);
        WaitShow();
        httpUtils.send(HttpRequest.HttpMethod.POST, LoginUrl.loginUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Closed before parsing so the dialog goes away on every server response,
                // including one that fails to parse.
                WaitClose();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.optString("state").equals("success")) {
                        String token = jsonObject.optString("Token");
                        String nickName = jsonObject.optString("NickName");
                        String headImg = jsonObject.optString("HeadImg");
                        // Private preferences named "user", holding the keys Token, NickName and
                        // HeadImg.
                        SharedPreferences shared = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putString("Token", token);
                        editor.putString("NickName", nickName);
                        editor.putString("HeadImg", headImg);
                        // commit writes synchronously, so the values are stored before
                        // MainActivity starts.
                        editor.commit();
                        StaticData.token = token;
                        StaticData.nickName = nickName;
                        // Preferences keep the raw HeadImg value while StaticData holds it with
                        // urlPre in front; for "a.png", headImage becomes urlPre + "a.png".
                        StaticData.headImage = StaticData.urlPre + headImg;
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen, so going back from MainActivity does
                        // not return here.
                        finish();
                    } else {
                        // The server's message is shown as is; if the response has no message key,
                        // optString yields "" and the toast is empty.
                        Toast.makeText(LoginActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "登录失败，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                WaitClose();
                Toast.makeText(LoginActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //初始化等待框
    private void InitWait() {
        waitBuilder = new KyLoadingBuilder(this);
        waitBuilder.setText("登录中，同袍请稍等...");
        waitBuilder.setTextSize(30);
        waitBuilder.setOutsideTouchable(false);
        waitBuilder.setBackTouchable(true);
        waitBuilder.setIcon(R.drawable.waiting);
    }

    private void WaitShow() {
        waitBuilder.show();
    }

    private void WaitClose() {
        waitBuilder.dismiss();
    }

    //隐藏头部状态栏，改成透明色
    private void HideMainStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
