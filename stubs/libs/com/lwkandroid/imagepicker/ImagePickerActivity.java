// Stand-in for the lwkandroid image picker's ImagePickerActivity (com.lwkandroid.imagepicker),
// which no registry serves: lists the image files found on the device; a tap selects or
// deselects, in single mode it returns at once (cropped and scaled into the cache path when a
// crop was asked for); "确定" returns RESULT_OK with the ImageBean list in "ImageBeans". The
// manifest must register this class.
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class ImagePickerActivity extends Activity {
    static final String EXTRA_TYPE = "pickType";
    static final String EXTRA_MAX = "maxNum";
    static final String EXTRA_CACHE = "cachePath";
    static final String EXTRA_CROP = "crop";

    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean single;
    private int max;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        single = getIntent().getSerializableExtra(EXTRA_TYPE) == ImagePickType.SINGLE;
        max = getIntent().getIntExtra(EXTRA_MAX, 9);
        Set<String> found = new LinkedHashSet<>();
        scan(Environment.getExternalStorageDirectory(), 5, found);
        scan(getExternalCacheDir(), 3, found);
        scan(getExternalFilesDir(null), 3, found);
        images.addAll(found);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        title = new TextView(this);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        bar.addView(ok);
        root.addView(bar);
        ListView list = new ListView(this);
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() {
                return images.size();
            }

            public Object getItem(int position) {
                return images.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                String path = images.get(position);
                int size = (int) (64 * getResources().getDisplayMetrics().density);
                LinearLayout row = new LinearLayout(ImagePickerActivity.this);
                ImageView image = new ImageView(ImagePickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                if (ImagePicker.displayer != null) {
                    ImagePicker.displayer.display(ImagePickerActivity.this, path, image, size, size);
                }
                TextView name = new TextView(ImagePickerActivity.this);
                boolean on = selected.contains(path);
                name.setText((on ? "✓ " : "") + new File(path).getName());
                row.setBackgroundColor(on ? 0xFFBBDEFB : 0);
                row.addView(name);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (single) {
                    finishWith(new ArrayList<>(Arrays.asList(crop(path))));
                    return;
                }
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= max) {
                    Toast.makeText(ImagePickerActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showCount();
        setContentView(root);
    }

    private void showCount() {
        title.setText("选择图片 (" + selected.size() + "/" + (single ? 1 : max) + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        ArrayList<ImageBean> beans = new ArrayList<>();
        for (String path : paths) {
            ImageBean bean = new ImageBean();
            bean.setImagePath(path);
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

    /** Adds the jpg/jpeg/png/webp files under dir, depth levels of folders down, skipping hidden ones. */
    static void scan(File dir, int depth, Set<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                if (depth > 0 && !f.getName().startsWith(".")) scan(f, depth - 1, out);
            } else if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|webp)")) {
                out.add(f.getAbsolutePath());
            }
        }
    }
}
