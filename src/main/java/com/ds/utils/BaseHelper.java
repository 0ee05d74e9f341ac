/*
 * Turns a Bitmap into upload-ready text: JPEG at quality 100, then Base64.
 */
package com.ds.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 描述：图片与字符串的转换
 */
public class BaseHelper {

    /**
     * 把图片压缩成JPEG后转成Base64字符串，作为表单参数上传（不换行）。图片为null时返回""。
     * @param bitmap
     */
    public static String BitmapToStrByBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // NO_WRAP is what keeps the whole image in one unbroken form value.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
