// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils), which no registry serves: the app
// only constructs it (MainRefreshAdapter) and never calls it.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
    public BitmapUtils(Context context) {
    }
}
