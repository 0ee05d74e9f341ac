// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves: nothing to
// initialise, since OnekeyShare hands the share to Android's own chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
