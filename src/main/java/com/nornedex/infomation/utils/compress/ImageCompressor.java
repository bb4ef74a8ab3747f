/*
 * Each chained setter only stores a field, and compress() reads those fields later on the shared
 * worker thread, so all setters belong before launch(); a change made after launch() may or may
 * not be seen by the running job. launch() posts onStart to the main looper before queuing the
 * work, so the main queue always delivers onStart ahead of the later onSuccess or onError post.
 * Every instance shares one executor, so jobs run one at a time in launch order.
 */
package com.nornedex.infomation.utils.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Compresses an image before upload:
 * {@code with(ctx).load(path).setThreshold(kb).setTargetDir(dir).filter(f).setCompressListener(l).launch()}.
 * <p>
 * An image larger than the threshold (in KB) that the filter accepts is scaled so that its longer
 * side is at most MAX_SIDE px and written as a JPEG into the target folder (the app's cache folder
 * when none is given); any other image is handed back unchanged. The work runs on a background
 * thread; the listener hears onStart, then onSuccess(file) or onError(e), on the main thread.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 75;

    /**
     * One static single-thread executor, so compressions from every instance queue behind each
     * other instead of decoding several large bitmaps at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    /**
     * Default threshold of 100 KB, which is 102400 bytes in the size check.
     */
    private int thresholdKb = 100;
    private String targetDir;
    private CompressFilter filter;
    private CompressListener listener;

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(String path) {
        this.path = path;
        return this;
    }

    public ImageCompressor setThreshold(int kb) {
        this.thresholdKb = kb;
        return this;
    }

    public ImageCompressor setTargetDir(String dir) {
        this.targetDir = dir;
        return this;
    }

    public ImageCompressor filter(CompressFilter filter) {
        this.filter = filter;
        return this;
    }

    public ImageCompressor setCompressListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        postStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postSuccess(compress());
                } catch (Throwable e) {
                    postError(e);
                }
            }
        });
    }

    private File compress() throws IOException {
        if (path == null) {
            throw new FileNotFoundException("no image given");
        }
        File source = new File(path);
        if (!source.exists()) {
            throw new FileNotFoundException(path);
        }
        // The product is a long, so a large KB value cannot overflow int; a file of exactly 102400
        // bytes at the default is returned as is, and the filter is asked only about files over
        // the threshold.
        if (source.length() <= thresholdKb * 1024L || (filter != null && !filter.apply(path))) {
            return source;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels; a non-image
        // leaves them at zero or less.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Picks the largest power of two that keeps the decoded longer side at least MAX_SIDE: for
        // 5000 px, 5000/2=2500 passes and 5000/4=1250 stops, giving 2.
        while (longer / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Final exact shrink: a 2500x1875 decode gets scale 1280/2500=0.512 and becomes 1280x960;
        // Math.max(1, ...) keeps a thin side from rounding to zero.
        if (Math.max(width, height) > MAX_SIDE) {
            float scale = (float) MAX_SIDE / Math.max(width, height);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            // createScaledBitmap can hand back the same bitmap, and recycling it would destroy the
            // image about to be written.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getAbsolutePath());
        if (!dir.exists() && !dir.mkdirs()) {
            bitmap.recycle();
            throw new IOException("cannot create " + dir);
        }
        // The random 0 to 999 suffix keeps two files written in the same millisecond from sharing
        // a name.
        File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    private void postStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the message runs on the main thread; with none set the
                // event is dropped.
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    private void postSuccess(final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(file);
                }
            }
        });
    }

    private void postError(final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }
}
