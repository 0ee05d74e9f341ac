/*
 * Downloads the app's update package on a background thread, then hands the file to the system
 * installer and stops the service. onStartCommand starts the thread, which calls DownLoad and,
 * when it gets a file back, Install. When DownLoad returns null, the thread posts a failure toast
 * to the main looper instead, because a Toast needs a thread with a looper. stopSelf runs after
 * either branch, so the service lasts only as long as one download.
 */
package com.ds.Helper;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.ds.utils.MainHttpUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包 hanfuqing.apk，下载完交给系统安装器，然后停止自己。
 * Started from MainActivity's update dialog with no extras.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface, so all the work is driven by onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = DownLoad();
                if (apk != null) {
                    Install(apk);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpdateService.this, "新版本下载失败，请同袍稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                stopSelf();
            }
        }).start();
        // Not sticky: if the process is killed mid-download, the system does not restart the
        // service with a null intent.
        return START_NOT_STICKY;
    }

    //下载安装包，失败时返回 null
    private File DownLoad() {
        // This is the app-specific external directory. getExternalFilesDir returns null when
        // shared storage is unavailable, hence the fallback to the internal cache directory.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getCacheDir();
        }
        File apk = new File(dir, "hanfuqing.apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(MainHttpUrls.DownLoadApp).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 counts as failure, and the output file has not been opened
            // yet at this point.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            // FileOutputStream truncates any earlier hanfuqing.apk, so each run replaces the
            // previous download.
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    //交给系统安装器
    private void Install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK, since there
        // is no calling task to join.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
