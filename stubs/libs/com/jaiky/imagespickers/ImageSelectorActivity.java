// Stand-in for the jaiky image picker's ImageSelectorActivity (com.jaiky.imagespickers), which no
// registry serves: lists the image files found on the device; a tap selects or deselects (in
// single mode it returns at once), "确定" returns RESULT_OK with the chosen paths in
// "select_result". The manifest must register this class. The lwkandroid picker's stand-in
// (com.lwkandroid.imagepicker.ImagePickerActivity) is this screen with its own options and result.
package com.jaiky.imagespickers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_MULTI = "multi";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_SELECTED = "selected";

    private final ArrayList<String> images = new ArrayList<>();
    protected final ArrayList<String> selected = new ArrayList<>();
    protected boolean multi;
    protected int max;
    private TextView title;

    /** Reads the picker's options from the intent. */
    protected void readOptions() {
        multi = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        max = getIntent().getIntExtra(EXTRA_MAX, 9);
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (given != null) selected.addAll(given);
    }

    /** The caller's config (title colours, image loader), or null. */
    protected ImageConfig config() {
        return ImageSelector.config;
    }

    /** Draws a thumbnail of the image file. */
    protected void display(String path, ImageView image, int size) {
        if (config() != null) config().imageLoader.displayImage(this, path, image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readOptions();
        Set<String> found = new LinkedHashSet<>();
        scan(Environment.getExternalStorageDirectory(), 5, found);
        scan(getExternalCacheDir(), 3, found);
        scan(getExternalFilesDir(null), 3, found);
        images.addAll(found);

        final ImageConfig config = config();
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
        if (config != null) {
            bar.setBackgroundColor(config.titleBgColor);
            title.setTextColor(config.titleTextColor);
            ok.setTextColor(config.titleSubmitTextColor);
            if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(config.steepToolBarColor);
        }
        root.addView(bar);
        final ListView list = new ListView(this);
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
                LinearLayout row = new LinearLayout(ImageSelectorActivity.this);
                ImageView image = new ImageView(ImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                display(path, image, size);
                TextView name = new TextView(ImageSelectorActivity.this);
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
                if (!multi) {
                    finishWith(new ArrayList<>(Arrays.asList(path)));
                    return;
                }
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= max) {
                    Toast.makeText(ImageSelectorActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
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
        title.setText("选择图片 (" + selected.size() + "/" + (multi ? max : 1) + ")");
    }

    /** Returns the chosen paths to the caller. */
    protected void finishWith(ArrayList<String> result) {
        ImageSelector.onPicked(result);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }

    /** Adds the jpg/jpeg/png/webp files under dir, depth levels of folders down, skipping hidden ones. */
    private static void scan(File dir, int depth, Set<String> out) {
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
