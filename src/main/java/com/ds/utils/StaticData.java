/*
 * Holds process-wide mutable state: the server prefix every URL class concatenates, session fields
 * for the logged-in user, a bar color, JSON null/false patterns and two Glide presets.
 */
package com.ds.utils;

import android.graphics.Color;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ds.hanfuqing.R;

/**
 * 静态的数据
 */

public class StaticData {


    /**
     * Comes from the hanfuqing.server system property, else the default; set it before URL classes
     * load.
     */
    public static String urlPre=System.getProperty("hanfuqing.server", "http://www.service.example/");
    public static String token="";
    public static String nickName="";
    public static String headImage="";
    public static String  corpID="";
    public static String  MyId="";
    public static int barColor= Color.parseColor("#ff09b8f7");
    /*************    JSON里作为值的null、false（字符串里的同样字母不算）         *************/
    public static final String jsonNull="(?<=[:,\\[])\\s*null(?=\\s*[,}\\]])";
    /**
     * Lookarounds need ':', ',' or '[' before and ',', '}' or ']' after, so {"a": false} matches "
     * false" but "false" in quotes doesn't.
     */
    public static final String jsonFalse="(?<=[:,\\[])\\s*false(?=\\s*[,}\\]])";
    /*************    默认加载图片的参数         *************/
    public static RequestOptions options = new RequestOptions()
            .centerCrop().placeholder(R.drawable.loadimage)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    /**
     * Unlike options, fits without cropping, skips animation and disk-caches only the transformed
     * image.
     */
    public static RequestOptions SileOptions = new RequestOptions()
            .fitCenter().placeholder(R.drawable.loadimage)
            .priority(Priority.HIGH)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);


}
