/*
 * Creates one xUtils DbUtils for the app database with debug logging and transactions enabled, and
 * shares it statically; initDbUtils must run before getUtils.
 */
package com.ds.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 描述：数据库初始化
 */
public class DBHelper {
    private static DbUtils utils;

    /**
     * 初始化数据库
     * @param context
     */
    public static void initDbUtils(Context context) {
        // 初始化DbUtils
        utils = DbUtils.create(context, "dongqiudi.db");
        // 设置是否是debug模式
        utils.configDebug(true);
        // 设置是否开启事务支持
        utils.configAllowTransaction(true);
    }

    /**
     * 获取DBUtils.utils
     *
     * @return 获取DBUtils.utils
     */
    public static DbUtils getUtils() {
        // Returns null until initDbUtils has run.
        return utils;
    }
}
