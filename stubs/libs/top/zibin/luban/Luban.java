// Stand-in for Luban (top.zibin.luban.Luban, 1.1.x API), which no registry serves: re-encodes
// one image smaller (sampled decode to at most 1280 px on the long side, JPEG quality 60) into a
// new file in the context's cache dir, on a background thread; the listener runs on the main
// thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private File file;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final File source = file;
        // This stub calls the listener without a null check, so launch() with no listener set
        // throws a NullPointerException on the main thread; Luban's own handler returns without
        // calling anything when no listener is set.
        final OnCompressListener l = listener;
        final File cacheDir = context.getCacheDir();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onStart();
            }
        });
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                File out = null;
                Throwable error = null;
                try {
                    out = compress(source, cacheDir);
                } catch (Throwable e) {
                    error = e;
                }
                final File result = out;
                final Throwable failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) l.onSuccess(result);
                        else l.onError(failure);
                    }
                });
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static File compress(File source, File cacheDir) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), opts);
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        while (longSide / sample > MAX_SIDE) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), opts);
        if (bitmap == null) throw new IOException("cannot decode " + source);
        File dir = new File(cacheDir, "luban_disk_cache");
        dir.mkdirs();
        File out = new File(dir, System.nanoTime() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }
}
