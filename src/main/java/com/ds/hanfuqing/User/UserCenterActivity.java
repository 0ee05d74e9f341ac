/*
 * Shows the signed-in user's head image and nickname, taken from StaticData, and offers rows that
 * open the screens for editing profile data, phone number and password. The back button closes it.
 * Both values are read once in onCreate, so changes made on the edit screens only appear when this
 * screen is created again.
 */
package com.ds.hanfuqing.User;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ds.hanfuqing.R;
import com.ds.utils.StaticData;

public class UserCenterActivity extends AppCompatActivity {

    LinearLayout usercenter_editphone,usercenter_editpwd,usercenter_editdata;
    TextView usercenter_NickName;
    ImageView usercenter_head_img,usercenter_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        HideMainStatusbar();
        FindView();
        SetListener();
        // The main request applies the shared StaticData.options. The same image is also loaded
        // without them as a thumbnail, which can appear first.
        Glide.with(UserCenterActivity.this).load(StaticData.headImage).apply(StaticData.options).thumbnail(Glide.with(UserCenterActivity.this).load(StaticData.headImage)).into(usercenter_head_img);
        usercenter_NickName.setText(StaticData.nickName);
    }

    /**
     * Each edit row starts its screen on top of this one without finishing it, so going back
     * returns here.
     */
    private void SetListener() {
        usercenter_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        usercenter_editdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserCenterActivity.this,UserEditActivity.class);
                UserCenterActivity.this.startActivity(intent);
            }
        });
        usercenter_editphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserCenterActivity.this,UserEditPhoneActivity.class);
                UserCenterActivity.this.startActivity(intent);
            }
        });
        usercenter_editpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserCenterActivity.this,UserEditPwdActivity.class);
                UserCenterActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Same status bar handling as the other screens: from API 21, content is drawn under a
     * transparent status bar.
     */
    private void HideMainStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) //API不小于21，即5.0及以上版本
        {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏颜色为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Must run before SetListener and before the image and nickname are set in onCreate, since
     * those use these fields directly.
     */
    private void FindView() {
        usercenter_editphone=findViewById(R.id.usercenter_editphone);
        usercenter_editpwd=findViewById(R.id.usercenter_editpwd);
        usercenter_head_img=findViewById(R.id.usercenter_head_img);
        usercenter_back=findViewById(R.id.usercenter_back);
        usercenter_editdata=findViewById(R.id.usercenter_editdata);
        usercenter_NickName=findViewById(R.id.usercenter_NickName);

    }
}
