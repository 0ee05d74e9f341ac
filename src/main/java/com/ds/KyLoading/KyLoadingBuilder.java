/*
 * Builds a loading dialog whose content is made entirely in code: a vertical, centered layout on a
 * rounded, translucent dark panel, with an icon above one line of white text. The constructor
 * builds everything once. The setters only change that same dialog and its two views, so they can
 * be called before show or between show and dismiss.
 */
package com.ds.KyLoading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 等待对话框：图标加一行文字的模态对话框。视图在代码中生成，不用布局文件。
 * dismiss() 在对话框未显示（或从未显示）时什么也不做。
 */
public class KyLoadingBuilder {

    private Dialog dialog;
    private ImageView imgIcon;
    private TextView txtText;

    public KyLoadingBuilder(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are written in dp and turned into pixels by the screen density. On a density-2.0
        // screen, the 20 dp padding becomes 40 px and the 48 dp icon becomes 96 px.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB color: the high byte is alpha, so the panel is black with partial transparency.
        background.setColor(0xcc000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        imgIcon = new ImageView(context);
        int iconSize = (int) (48 * density);
        layout.addView(imgIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        txtText = new TextView(context);
        txtText.setTextColor(Color.WHITE);
        txtText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (10 * density);
        layout.addView(txtText, textParams);

        dialog.setContentView(layout);
        // 对话框窗口本身透明，只显示上面的圆角底色
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setText(String text) {
        txtText.setText(text);
    }

    /**
     * 文字大小，单位为像素
     */
    public void setTextSize(int size) {
        // The size is not scaled by density. The 30 passed by TongpaoFriendFragment is 30 px on
        // every screen, which equals 15 dp on a density-2.0 screen.
        txtText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 点击对话框以外的区域能否关闭对话框
     */
    public void setOutsideTouchable(boolean touchable) {
        dialog.setCanceledOnTouchOutside(touchable);
    }

    /**
     * 返回键能否关闭对话框
     */
    public void setBackTouchable(boolean touchable) {
        dialog.setCancelable(touchable);
    }

    public void setIcon(int resId) {
        imgIcon.setImageResource(resId);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
