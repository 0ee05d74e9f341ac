// Stand-in for the jaiky image picker (com.jaiky.imagespickers), which no registry serves: the
// app's image drawer (com.ds.utils.GlideLoader) that the picker uses for its thumbnails.
package com.jaiky.imagespickers;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
