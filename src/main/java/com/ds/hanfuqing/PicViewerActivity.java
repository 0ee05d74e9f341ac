/*
 * Pages through the image URLs passed in the "urls" string-array extra, one full-size ImageView
 * per page loaded with Glide. A page-change listener and an initial ShowIndex(0) keep the counter
 * text in step with the current page.
 */
package com.ds.hanfuqing;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ds.utils.StaticData;

/**
 * 看大图：extras 里的 "urls"（String[]）逐张翻看，第一张先显示，下方显示 "n/N"。
 */
public class PicViewerActivity extends AppCompatActivity {

    ImageView picviewer_back;
    ViewPager picviewer_pager;
    TextView picviewer_index;
    String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_viewer);
        HideMainStatusbar();
        // The intent must carry extras with a "urls" array; its length sizes both the adapter and
        // the counter.
        urls = getIntent().getExtras().getStringArray("urls");
        picviewer_back = (ImageView) findViewById(R.id.picviewer_back);
        picviewer_pager = (ViewPager) findViewById(R.id.picviewer_pager);
        picviewer_index = (TextView) findViewById(R.id.picviewer_index);

        picviewer_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        picviewer_pager.setAdapter(new PicAdapter());
        picviewer_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ShowIndex(position);
            }
        });
        // onPageSelected does not fire for the page first shown, so the counter is set here once.
        ShowIndex(0);
    }

    private void ShowIndex(int position) {
        // The position is zero-based: position 2 of 5 images shows "3/5", and an empty array shows
        // "0/0".
        picviewer_index.setText(urls.length == 0 ? "0/0" : (position + 1) + "/" + urls.length);
    }

    private class PicAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView that is added to the container and returned as the
            // page key, which is why isViewFromObject compares by identity and destroyItem removes
            // that same object.
            ImageView img = new ImageView(PicViewerActivity.this);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(PicViewerActivity.this).load(urls[position]).apply(StaticData.SileOptions).into(img);
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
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
