/*
 * Lets the signed-in user change the phone number bound to their account. On creation it posts the
 * session token to fetch the user's current data, shows the stored 11-digit number in masked form
 * and keeps the full number in PhoneNum. The code button sends that current number to request a
 * verification SMS and locks itself for a 60-second countdown. The submit button checks the code
 * and the twice-typed new number, then posts the token, code and new number. Every request shares
 * one HttpUtils instance, and each callback writes to views, so the views must be looked up before
 * any request is sent.
 */
package com.ds.hanfuqing.User;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
 * Activity whose fields hold the looked-up views, the shared HTTP client, a loading dialog and the
 * unmasked current number.
 */
public class UserEditPhoneActivity extends AppCompatActivity {
    HttpUtils httpUtils;
    KyLoadingBuilder waitBuilder;
    EditText phone_old;
    EditText phone_num;
    EditText phone_num1;
    ImageView phone_back_btn;
    Button phone_getcode_button;
    Button phone_submit;
    EditText phoen_yanzhenma;
    /**
     * Full unmasked current number; it stays null until GetPhoneNumber receives an 11-character
     * Telephone value.
     */
    String PhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_phone);
        // FindView runs before GetPhoneNumber and SetListener because the fetch callback and the
        // click handlers dereference the view fields it assigns.
        HideMainStatusbar();
        httpUtils = new HttpUtils();
        InitWait();
        FindView();
        GetPhoneNumber();
        SetListener();
        httpUtils = new HttpUtils();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops onTick and onFinish from writing to the button after the
        // activity is gone; cancel is harmless if the timer never started.
        downTimerBack.cancel();
        super.onDestroy();
    }

    /**
     * Posts only the session token and fills phone_old from the Telephone field of the JSON reply;
     * parse errors are printed and leave the screen unchanged.
     */
    private void GetPhoneNumber() {
        String jsonUrl = DataUrl.user_CurrentData;
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", StaticData.token);
        httpUtils.send(HttpRequest.HttpMethod.POST, jsonUrl, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    if (jsonObject != null) {
                        // optString returns an empty string when Telephone is missing, so the
                        // length check below rejects it and PhoneNum stays unset.
                        String num =jsonObject.optString("Telephone");
                        if(num.length()==11)
                        {
                            PhoneNum=num;
                            // Masking keeps the first three and last four characters, e.g.
                            // 12345678901 gives 123 + **** + 8901 = 123****8901.
                            String pre=num.substring(0,3);
                            String end=num.substring(7,11);
                            String phonex=pre+"****"+end;
                            phone_old.setText(phonex);
                            // The code button is enabled only after a valid current number has
                            // arrived.
                            phone_getcode_button.setEnabled(true);
                            phone_getcode_button.setBackgroundResource(R.drawable.buttonshape);//设置主按钮样式
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        });
    }

    /**
     * Wires the back, request-code and submit buttons; it must run after FindView.
     */
    private void SetListener() {
        phone_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEditPhoneActivity.this.finish();
            }
        });
        phone_getcode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PhoneNum is read here rather than the masked text in phone_old, because the SMS
                // request needs the real digits.
                String currentPhone = PhoneNum;
                if (currentPhone.length() != 11) {
                    Toast.makeText(UserEditPhoneActivity.this, "你没有绑定手机，请联系管理员：云中客", Toast.LENGTH_SHORT).show();
                } else {
                    //避免多次点击
                    downTimerBack.start();
                    // The button is disabled and greyed while the countdown started just above
                    // runs; the timer's onFinish undoes both after 60 seconds.
                    phone_getcode_button.setEnabled(false);
                    phone_getcode_button.setBackgroundResource(R.drawable.buttongrayshape);//设置主按钮样式
                    RequestParams params = new RequestParams();
                    // This request carries the current bound number, while the submit request
                    // below carries the newly typed number under the same key.
                    params.addBodyParameter("PhoneNumber", currentPhone);
                    httpUtils.send(HttpRequest.HttpMethod.POST, DataUrl.user_GetPhoneChangeShotMessage, params, new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            try {
                                JSONObject jsonObject = new JSONObject(info.result);
                                if (jsonObject != null) {
                                    // getString throws JSONException when state or message is
                                    // missing, which lands in the catch and shows the generic
                                    // failure toast.
                                    String state = jsonObject.getString("state");
                                    String message = jsonObject.getString("message");
                                    // Both outcomes show the server's message, so the state value
                                    // does not change what the user sees here.
                                    if (state.equals("success")) {
                                        Toast.makeText(UserEditPhoneActivity.this, message, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(UserEditPhoneActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(UserEditPhoneActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            Toast.makeText(UserEditPhoneActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        phone_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: code, new number, confirmation, then equality of the two
                // trimmed entries, and only the first failing check is reported.
                String yzm = phoen_yanzhenma.getText().toString().trim();
                String newPhone = phone_num.getText().toString().trim();
                String newPhone1 = phone_num1.getText().toString().trim();
                if (yzm.equals("")) {
                    Toast.makeText(UserEditPhoneActivity.this, "请同袍输入验证码", Toast.LENGTH_SHORT).show();
                } else if (newPhone.equals("")) {
                    Toast.makeText(UserEditPhoneActivity.this, "请同袍输入新手机号码", Toast.LENGTH_SHORT).show();
                } else if (newPhone1.equals("")) {
                    Toast.makeText(UserEditPhoneActivity.this, "请同袍输入新手机号码", Toast.LENGTH_SHORT).show();
                } else if (!newPhone1.equals(newPhone)) {
                    Toast.makeText(UserEditPhoneActivity.this, "两次手机号不一致哦", Toast.LENGTH_SHORT).show();
                } else{
                    String url = DataUrl.user_AppChangePhone;
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("token", StaticData.token);
                    params.addBodyParameter("yzm", yzm);
                    // The body carries the token, the code and the typed new number; the server
                    // knows the current number from the token.
                    params.addBodyParameter("PhoneNumber", newPhone);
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
                                    String state = jsonObject.getString("state");
                                    String message = jsonObject.getString("message");
                                    if (state.equals("success")) {
                                        Toast.makeText(UserEditPhoneActivity.this, message, Toast.LENGTH_LONG).show();
                                        // Inputs are cleared only on success; on a server-reported
                                        // error they stay so the user can correct them.
                                        phoen_yanzhenma.setText("");
                                        phone_num.setText("");
                                        phone_num1.setText("");
                                    } else {
                                        Toast.makeText(UserEditPhoneActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(UserEditPhoneActivity.this, "校验失败", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            // A network failure shows the same text as an unparsable reply.
                            Toast.makeText(UserEditPhoneActivity.this, "校验失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
         });
    }

    private void FindView() {
        phone_back_btn = (ImageView) findViewById(R.id.phone_back_btn);
        phone_old = (EditText) findViewById(R.id.phone_old);
        phoen_yanzhenma = (EditText) findViewById(R.id.phoen_yanzhenma);
        phone_num = (EditText) findViewById(R.id.phone_num);
        phone_num1 = (EditText) findViewById(R.id.phone_num1);
        phone_getcode_button = (Button) findViewById(R.id.phone_getcode_button);
        phone_submit = (Button) findViewById(R.id.phone_submit);
    }
    /**
     * Countdown for the code button, 60000 ms in 1000 ms ticks; it is built with the activity but
     * only started by the code button.
     */
    private CountDownTimer downTimerBack = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished is integer-divided, so 59400 ms shows 59 and the final ticks
            // round down.
            phone_getcode_button.setText("倒计时" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Restores the enabled state, label and normal background that the click handler
            // changed.
            phone_getcode_button.setEnabled(true);
            phone_getcode_button.setText("获取验证码");
            phone_getcode_button.setBackgroundResource(R.drawable.buttonshape);//设置主按钮样式
        }
    };
    /**
     * Builds the loading dialog: outside taps do not dismiss it, but the back key does.
     */
    private void InitWait() {
        waitBuilder = new KyLoadingBuilder(this);
        waitBuilder.setText("同袍请稍等...");
        waitBuilder.setTextSize(30);
        waitBuilder.setOutsideTouchable(false);
        waitBuilder.setBackTouchable(true);//可否被返回废除
        waitBuilder.setIcon(R.drawable.waiting);//icon样式
    }

    private void WaitShow() {
        waitBuilder.show();
    }

    private void WaitClose() {
        waitBuilder.dismiss();
    }

    /**
     * From API 21 the layout extends under the status bar and the bar is made transparent; older
     * versions keep the default bar.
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
}
