// Stand-in for the lwkandroid image picker (com.lwkandroid.imagepicker.utils), which no registry
// serves: draws the picker's thumbnails with Glide 4.
package com.lwkandroid.imagepicker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lwkandroid.imagepicker.IImagePickerDisplayer;

import java.io.File;

public class GlideImagePickerDisplayer implements IImagePickerDisplayer {
    @Override
    public void display(Context context, String path, ImageView imageView, int maxWidth, int maxHeight) {
        Glide.with(context).load(new File(path)).apply(new RequestOptions().override(maxWidth, maxHeight))
                .into(imageView);
    }
}
