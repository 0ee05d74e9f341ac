// Stand-in for the lwkandroid image picker's ImagePickerActivity (com.lwkandroid.imagepicker),
// which no registry serves: the jaiky picker's stand-in screen (the device's image files; a tap
// selects or deselects, in single mode it returns at once) with this library's options and result:
// a single pick is cropped and scaled into the cache path when a crop was asked for; RESULT_OK
// carries the ImageBean list in "ImageBeans". The manifest must register this class.
package com.lwkandroid.imagepicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelectorActivity;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePickerActivity extends ImageSelectorActivity {
    static final String EXTRA_TYPE = "pickType";
    static final String EXTRA_MAX = "maxNum";
    static final String EXTRA_CACHE = "cachePath";
    static final String EXTRA_CROP = "crop";

    @Override
    protected void readOptions() {
        multi = getIntent().getSerializableExtra(EXTRA_TYPE) != ImagePickType.SINGLE;
        max = getIntent().getIntExtra(EXTRA_MAX, 9);
    }

    @Override
    protected ImageConfig config() {
        return null;
    }

    @Override
    protected void display(String path, ImageView image, int size) {
        if (ImagePicker.displayer != null) ImagePicker.displayer.display(this, path, image, size, size);
    }

    @Override
    protected void finishWith(ArrayList<String> paths) {
        ArrayList<ImageBean> beans = new ArrayList<>();
        for (String path : paths) {
            ImageBean bean = new ImageBean();
            bean.setImagePath(multi ? path : crop(path));
            beans.add(bean);
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.INTENT_RESULT_DATA, beans));
        finish();
    }

    /**
     * With doCrop, cuts the middle of the image to aspectX:aspectY, scales it to outX x outY and
     * writes it as a new JPEG in the cache path; returns that file's path (or the original one).
     */
    private String crop(String path) {
        int[] crop = getIntent().getIntArrayExtra(EXTRA_CROP);
        if (crop == null || crop[2] <= 0 || crop[3] <= 0) return path;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= crop[2] && opts.outHeight / (sample * 2) >= crop[3]) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, opts);
        if (src == null) return path;
        int w = src.getWidth(), h = src.getHeight();
        if (w * crop[1] > h * crop[0]) w = h * crop[0] / crop[1];
        else h = w * crop[1] / crop[0];
        Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        Bitmap out = Bitmap.createScaledBitmap(cut, crop[2], crop[3], true);
        String dir = getIntent().getStringExtra(EXTRA_CACHE);
        File file = new File(dir != null ? new File(dir) : getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return path;
        }
    }
}
