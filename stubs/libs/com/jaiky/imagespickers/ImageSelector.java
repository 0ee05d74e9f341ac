// Stand-in for the jaiky image picker (com.jaiky.imagespickers.ImageSelector), which no registry
// serves: open() shows the config's pathList in its container (a GridView added when the
// container is empty, with delete buttons if asked) and starts ImageSelectorActivity for result.
// When the picker confirms, the pathList takes the new selection and the grid is refreshed.
package com.jaiky.imagespickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ImageSelector {
    /** The config of the picker last opened, read by ImageSelectorActivity. */
    static ImageConfig config;

    public static void open(Activity activity, ImageConfig imageConfig) {
        config = imageConfig;
        if (imageConfig.container != null && imageConfig.container.getChildCount() == 0) {
            showContainer(activity, imageConfig);
        }
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_MULTI, imageConfig.mutiSelect);
        intent.putExtra(ImageSelectorActivity.EXTRA_MAX, imageConfig.maxSize);
        intent.putStringArrayListExtra(ImageSelectorActivity.EXTRA_SELECTED, new ArrayList<>(imageConfig.pathList));
        activity.startActivityForResult(intent, imageConfig.requestCode);
    }

    /** Called by ImageSelectorActivity on 确定: the config's list takes the result, the grid redraws. */
    static void onPicked(List<String> result) {
        ImageConfig c = config;
        config = null;
        if (c == null) return;
        c.pathList.clear();
        c.pathList.addAll(result);
        if (c.container != null && c.container.getChildAt(0) instanceof GridView) {
            ((BaseAdapter) ((GridView) c.container.getChildAt(0)).getAdapter()).notifyDataSetChanged();
        }
    }

    private static void showContainer(final Context context, final ImageConfig c) {
        final float density = context.getResources().getDisplayMetrics().density;
        GridView grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // Show every row, also inside a ScrollView.
                super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(c.containerColumns);
        final ArrayList<String> paths = c.pathList;
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return paths.size();
            }

            public Object getItem(int position) {
                return paths.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                int size = parent.getWidth() > 0 ? parent.getWidth() / c.containerColumns : (int) (80 * density);
                FrameLayout cell = new FrameLayout(context);
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(size, size));
                c.imageLoader.displayImage(context, paths.get(position), image);
                if (c.containerShowDelete) {
                    TextView delete = new TextView(context);
                    delete.setText("×");
                    delete.setTextColor(Color.WHITE);
                    delete.setBackgroundColor(0x99000000);
                    delete.setGravity(Gravity.CENTER);
                    delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            paths.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                    int d = (int) (20 * density);
                    cell.addView(delete, new FrameLayout.LayoutParams(d, d, Gravity.TOP | Gravity.RIGHT));
                }
                return cell;
            }
        });
        c.container.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
