/*
 * Lets the signed-in user change their password. The submit handler checks that the old password,
 * new password and confirmation are filled in and that the two new entries match, then shows a
 * loading dialog and posts the session token with the old and new passwords. The reply's JSON
 * state and message drive a toast, and a successful change clears all three fields. The loading
 * dialog is closed on the success, parse-error and network-failure paths, so it does not stay open
 * after the request ends.
 */
package com.ds.hanfuqing.User;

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
import com.ds.hanfuqing.R;
import com.ds.utils.DataUrl;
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
 * Activity whose fields hold the looked-up views, the shared HTTP client and the loading dialog.
 */
public class UserEditPwdActivity extends AppCompatActivity {
    ImageView pwd_back_btn;
    HttpUtils httpUtils;
    EditText pwd_old;
    EditText pwd_new;
    EditText pwd_new1;
    Button pwd_submit;
    KyLoadingBuilder waitBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_pwd);
        // FindView must run before SetListener, which attaches handlers to the views it finds.
        // httpUtils is created last, which works because it is read only inside a click handler
        // that can run only after onCreate returns.
        HideMainStatusbar();
        FindView();
        InitWait();
        SetListener();
        httpUtils = new HttpUtils();
    }

    private void SetListener() {
        pwd_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEditPwdActivity.this.finish();
            }
        });
        pwd_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so a password made only of spaces counts as empty. The
                // checks then report the first problem in order: old, new, confirmation, mismatch.
                String pwdold = pwd_old.getText().toString().trim();
                String pwdnew = pwd_new.getText().toString().trim();
                String pwdnew1 = pwd_new1.getText().toString().trim();
                if (pwdold.equals("")) {
                    Toast.makeText(UserEditPwdActivity.this, "请同袍输原密码", Toast.LENGTH_SHORT).show();
                } else if (pwdnew.equals("")) {
                    Toast.makeText(UserEditPwdActivity.this, "请同袍输新密码", Toast.LENGTH_SHORT).show();
                } else if (pwdnew1.equals("")) {
                    Toast.makeText(UserEditPwdActivity.this, "请同袍确认新密码", Toast.LENGTH_SHORT).show();
                } else if (!pwdnew1.equals(pwdnew)) {
                    Toast.makeText(UserEditPwdActivity.this, "两次新密码不一致哦", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog opens before the request is sent and is closed in each callback
                    // below.
                    WaitShow();
                    String url = DataUrl.user_AppChangePassword;
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("token", StaticData.token);
                    params.addBodyParameter("oldPwd", pwdold);
                    // Only one copy of the new password is sent, because the two entries were
                    // already checked to be equal.
                    params.addBodyParameter("newPwd", pwdnew);
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            try {
                                JSONObject jsonObject = new JSONObject(info.result);
                                if (jsonObject != null) {
                                    // A missing state or message key throws JSONException, which
                                    // is caught below and reported as a failed check.
                                    String state = jsonObject.getString("state");
                                    String message = jsonObject.getString("message");
                                    // The dialog is closed before the toast, whatever the state
                                    // value.
                                    WaitClose();
                                    if (state.equals("success")) {
                                        Toast.makeText(UserEditPwdActivity.this, message, Toast.LENGTH_LONG).show();
                                        // Fields are cleared only on success; on a server-reported
                                        // error they stay for correction.
                                        pwd_old.setText("");
                                        pwd_new.setText("");
                                        pwd_new1.setText("");
                                    } else {
                                        Toast.makeText(UserEditPwdActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                WaitClose();
                                Toast.makeText(UserEditPwdActivity.this, "校验失败", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            // A network failure closes the dialog and shows the same text as an
                            // unparsable reply.
                            WaitClose();
                            Toast.makeText(UserEditPwdActivity.this, "校验失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up the views used by SetListener; it must run after setContentView.
     */
    private void FindView() {
        pwd_back_btn = (ImageView) findViewById(R.id.pwd_back_btn);
        pwd_old = (EditText) findViewById(R.id.pwd_old);
        pwd_new = (EditText) findViewById(R.id.pwd_new);
        pwd_new1 = (EditText) findViewById(R.id.pwd_new1);
        pwd_submit = (Button) findViewById(R.id.pwd_submit);
    }

    /**
     * From API 21 the layout extends under a transparent status bar; older versions keep the
     * default bar.
     */
    private void HideMainStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //将布局扩展到状态栏区域内
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(option);
            //设置状态栏颜色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Builds the loading dialog used around the password request: outside taps do not dismiss it,
     * but the back key does.
     */
    private void InitWait() {
        waitBuilder = new KyLoadingBuilder(this);
        waitBuilder.setText("同袍请稍等...");
        waitBuilder.setTextSize(30);
        waitBuilder.setOutsideTouchable(false);//外部空间是否可以点击
        waitBuilder.setBackTouchable(true);//可否被返回废除
        waitBuilder.setIcon(R.drawable.waiting);//icon样式
    }

    private void WaitShow() {
        waitBuilder.show();
    }

    private void WaitClose() {
        waitBuilder.dismiss();
    }
}
