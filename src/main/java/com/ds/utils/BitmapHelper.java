/*
 * Holds the application Context given to initUtils and fetches a remote image synchronously into a
 * Bitmap, with 15-second connect and read timeouts.
 */
package com.ds.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：网络图片下载
 */
public class BitmapHelper {
    private static Context context;

    /**
     * 初始化，保存应用的Context
     * @param context
     */
    public static void initUtils(Context context) {
        // Keeping the application context rather than the caller's keeps an Activity out of this
        // static field.
        BitmapHelper.context = context.getApplicationContext();
    }

    /**
     * 下载网络图片（GET），阻塞直到下载完成，须在子线程中调用。失败时返回null。
     * @param url 图片地址
     */
    public static Bitmap GetURLImage(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream yields null for bytes that are not an image, so a null result can also
            // mean an undecodable response.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
