// Stand-in for the lwkandroid image picker (com.lwkandroid.imagepicker.ImagePicker, 1.x API),
// which no registry serves: collects the options and starts ImagePickerActivity for result; the
// result extra "ImageBeans" holds the picked ImageBean list. No camera entry is offered.
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lwkandroid.imagepicker.data.ImagePickType;

public class ImagePicker {
    public static final String INTENT_RESULT_DATA = "ImageBeans";

    /** The thumbnail drawer of the picker last started, read by ImagePickerActivity. */
    static IImagePickerDisplayer displayer;

    private ImagePickType pickType = ImagePickType.MULTI;
    private int maxNum = 9;
    private String cachePath;
    private int aspectX, aspectY, outX, outY;
    private IImagePickerDisplayer imageDisplayer;

    public ImagePicker pickType(ImagePickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public ImagePicker maxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    /** This stand-in offers no camera entry. */
    public ImagePicker needCamera(boolean needCamera) {
        return this;
    }

    public ImagePicker cachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    /** In single mode the picked image is cut to aspectX:aspectY and scaled to outX x outY. */
    public ImagePicker doCrop(int aspectX, int aspectY, int outX, int outY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outX = outX;
        this.outY = outY;
        return this;
    }

    public ImagePicker displayer(IImagePickerDisplayer displayer) {
        this.imageDisplayer = displayer;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        displayer = imageDisplayer;
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TYPE, pickType);
        intent.putExtra(ImagePickerActivity.EXTRA_MAX, maxNum);
        intent.putExtra(ImagePickerActivity.EXTRA_CACHE, cachePath);
        intent.putExtra(ImagePickerActivity.EXTRA_CROP, new int[]{aspectX, aspectY, outX, outY});
        activity.startActivityForResult(intent, requestCode);
    }
}
