// Stand-in for the lwkandroid image picker (com.lwkandroid.imagepicker), which no registry
// serves: how the picker draws its thumbnails.
package com.lwkandroid.imagepicker;

import android.content.Context;
import android.widget.ImageView;

public interface IImagePickerDisplayer {
    void display(Context context, String path, ImageView imageView, int maxWidth, int maxHeight);
}
