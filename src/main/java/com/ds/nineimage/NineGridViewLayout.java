/*
 * Lays out up to nine image URLs (or all of them when isShowAll is set) as square, center-cropped
 * ImageView children loaded through Glide, and hides itself when there is nothing to show.
 * setUrlList reuses existing children, trims or adds to match the count, starts the loads and asks
 * for layout. onMeasure derives the column count and cell size from the width. onLayout places
 * children using only those two fields, so it relies on a measure pass having run first.
 */
package com.ds.nineimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ds.utils.StaticData;

import java.util.List;

/**
 * 九宫格图片：把最多九张网络图片排成方格（一张时显示为大图，四张时排成两列，其余三列），用Glide加载。
 * 没有图片时隐藏。
 */
public class NineGridViewLayout extends ViewGroup {

    private static final int MAX_COUNT = 9;

    private int spacing;//图片间距，像素
    private boolean isShowAll = false;//超过九张时是否全部显示
    /**
     * Both are written by onMeasure and read by onLayout; these initial values matter only before
     * the first measure.
     */
    private int columns = 3;
    private int cellSize = 0;

    public NineGridViewLayout(Context context) {
        super(context);
        setSpacing(3);
    }

    public NineGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpacing(3);
    }

    /**
     * 图片间距，单位dp
     */
    public void setSpacing(int spacing) {
        // The cast truncates after scaling: 3 dp at density 2.0 gives 6 px, and at 1.5 gives 4 px.
        this.spacing = (int) (spacing * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setIsShowAll(boolean isShowAll) {
        // Only setUrlList reads this, so it changes the next list that is set, not the one already
        // shown.
        this.isShowAll = isShowAll;
    }

    public void setUrlList(List<String> urlList) {
        int count = urlList == null ? 0 : urlList.size();
        if (!isShowAll && count > MAX_COUNT) {
            count = MAX_COUNT;
        }
        if (count == 0) {
            removeAllViews();
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // 列表行会被复用，已有的ImageView接着用，多余的移除
        while (getChildCount() > count) {
            // Removing from the end keeps child i paired with URL i.
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
        }
        for (int i = 0; i < count; i++) {
            Glide.with(getContext())
                    .load(urlList.get(i))
                    .apply(StaticData.options)
                    .into((ImageView) getChildAt(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int available = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // A third of the inner width after two gaps: 306 px wide with 6 px spacing gives (306 -
        // 12) / 3 = 98. Four-image grids keep this size and so fill two thirds of the width.
        cellSize = Math.max(0, (available - 2 * spacing) / 3);
        if (count == 1) {
            columns = 1;
            // A single picture spans two cells and the gap between them: 98 * 2 + 6 = 202.
            cellSize = cellSize * 2 + spacing;
        } else if (count == 4) {
            columns = 2;
        } else {
            columns = 3;
        }
        // Ceiling division: five pictures in three columns give (5 + 2) / 3 = 2 rows.
        int rows = (count + columns - 1) / columns;
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = rows * cellSize + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Placement is row-major: with three columns, child 4 sits at row 1, column 1, one
            // cell plus spacing in from each edge.
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (cellSize + spacing);
            int top = getPaddingTop() + row * (cellSize + spacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
