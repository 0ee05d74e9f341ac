/*
 * Shows another user's profile for the "UserId" extra and lets the current user send a friend
 * request with a remark. onCreate reads the id, then GetTongpaoData posts it with the token and
 * fills each text view with a fixed label followed by the returned value. AddFriend posts the same
 * id as FriendId with the trimmed remark and only reports whatever message the server returns; it
 * opens no wait dialog and reads no state field.
 */
package com.ds.hanfuqing.Tongpao;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ds.KyLoading.KyLoadingBuilder;
import com.ds.hanfuqing.R;
import com.ds.utils.MainHttpUrls;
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
 * 同袍资料：按 "UserId" 取头像、呢称、字、号、简介、所在地和关系，并可带留言申请加为好友。
 */
public class TongpaoShowActivity extends AppCompatActivity {

    ImageView tongpaoshow_back, tongpaoshow_img;
    TextView tongpaoshow_nickname, tongpaoshow_zi, tongpaoshow_hao, tongpaoshow_jianjie,
            tongpaoshow_place, tongpaoshow_relation;
    EditText tongpaoshow_remark;
    Button tongpaoshow_addfriend;
    /**
     * Id of the profile shown; read once in onCreate and used by both requests.
     */
    String userId;
    HttpUtils httpUtils;
    KyLoadingBuilder waitBuilder;//等待框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongpao_show);
        HideMainStatusbar();
        userId = getIntent().getStringExtra("UserId");
        httpUtils = new HttpUtils();
        InitWait();
        FindView();
        SetListener();
        GetTongpaoData();
    }

    private void FindView() {
        tongpaoshow_back = (ImageView) findViewById(R.id.tongpaoshow_back);
        tongpaoshow_img = (ImageView) findViewById(R.id.tongpaoshow_img);
        tongpaoshow_nickname = (TextView) findViewById(R.id.tongpaoshow_nickname);
        tongpaoshow_zi = (TextView) findViewById(R.id.tongpaoshow_zi);
        tongpaoshow_hao = (TextView) findViewById(R.id.tongpaoshow_hao);
        tongpaoshow_jianjie = (TextView) findViewById(R.id.tongpaoshow_jianjie);
        tongpaoshow_place = (TextView) findViewById(R.id.tongpaoshow_place);
        tongpaoshow_relation = (TextView) findViewById(R.id.tongpaoshow_relation);
        tongpaoshow_remark = (EditText) findViewById(R.id.tongpaoshow_remark);
        tongpaoshow_addfriend = (Button) findViewById(R.id.tongpaoshow_addfriend);
    }

    private void SetListener() {
        tongpaoshow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tongpaoshow_addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remark is trimmed but not checked, so an empty remark is sent as an empty
                // string.
                AddFriend(tongpaoshow_remark.getText().toString().trim());
            }
        });
    }

    //获取同袍资料
    private void GetTongpaoData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserId", userId);
        params.addBodyParameter("token", StaticData.token);
        WaitShow();
        httpUtils.send(HttpRequest.HttpMethod.POST, MainHttpUrls.Tongpao_GetTongPaoDataById, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                WaitClose();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // The returned HeadImg gets StaticData.urlPre in front before loading, as
                    // LoginActivity does for the user's own image.
                    Glide.with(TongpaoShowActivity.this)
                            .load(StaticData.urlPre + obj.optString("HeadImg"))
                            .apply(StaticData.options)
                            .into(tongpaoshow_img);
                    // optString gives "" for a missing key, so a field the server omits shows its
                    // label with nothing after it.
                    tongpaoshow_nickname.setText("同袍呢称：" + obj.optString("NickName"));
                    tongpaoshow_zi.setText("同袍雅字：" + obj.optString("zi"));
                    tongpaoshow_hao.setText("同袍雅号：" + obj.optString("hao"));
                    // Province and City are joined by one space: values "A" and "B" show as "A B"
                    // after the label.
                    tongpaoshow_place.setText("所在地：" + obj.optString("Province") + " " + obj.optString("City"));
                    tongpaoshow_relation.setText("关系：" + obj.optString("Relation"));
                    tongpaoshow_jianjie.setText("简介：" + obj.optString("Introduction"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                WaitClose();
                Toast.makeText(TongpaoShowActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //申请加为好友
    private void AddFriend(String remark) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("FriendId", userId);
        params.addBodyParameter("token", StaticData.token);
        params.addBodyParameter("Remark", remark);
        // No wait dialog is shown for this request, so the toast is the only feedback.
        httpUtils.send(HttpRequest.HttpMethod.POST, MainHttpUrls.Tongpao_AddFriedn, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String message = new JSONObject(responseInfo.result).optString("message");
                    // Success and refusal alike are reported only through the message; an empty or
                    // missing message shows nothing.
                    if (!message.equals("")) {
                        Toast.makeText(TongpaoShowActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(TongpaoShowActivity.this, "网络不佳，请同袍稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //初始化等待框
    private void InitWait() {
        // Built once here and used only around GetTongpaoData.
        waitBuilder = new KyLoadingBuilder(this);
        waitBuilder.setText("同袍请稍等...");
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
        // Runs only from API 21, where setStatusBarColor exists; content then draws behind a
        // transparent status bar with stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
