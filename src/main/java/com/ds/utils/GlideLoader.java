/*
 * Adapts the image picker's ImageLoader interface to Glide, loading a local path into the given
 * view with the app-wide StaticData.options.
 */
package com.ds.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaiky.imagespickers.ImageLoader;

/**
 * 描述：图片选择器用Glide显示本地图片
 */
public class GlideLoader implements ImageLoader {

    private static final long serialVersionUID = 1L;

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .apply(StaticData.options)
                .into(imageView);
    }
}
