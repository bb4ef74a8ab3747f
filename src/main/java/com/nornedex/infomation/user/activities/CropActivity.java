/*
 * Lets the user choose a region of an image file and writes that region to disk as a JPEG.
 * onCreate reads the source path, target size, quality and flags from the launching intent. It
 * decodes the file at a reduced sample size and hands the bitmap to the crop view. cropRunnable
 * then posts the setup of a highlight box, which is a centered square when compression is on and
 * otherwise follows the target aspect ratio. Pressing save copies the highlighted region into a
 * new bitmap, frees the source, and posts saveBitmap, which optionally resamples, writes the file
 * and finishes with the path as the result. The fields sourceBitmap, selectedHighlight and saving
 * carry state between these steps.
 */
package com.nornedex.infomation.user.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.nornedex.infomation.R;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.user.ui.crop.CropHighlight;
import com.nornedex.infomation.user.ui.crop.CropImageView;
import com.nornedex.infomation.user.ui.crop.CropViewControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @ClassName: CropActivity
 * @Description: 裁切Activity界面
 */
public class CropActivity extends Activity {

    private String sourcePath;
    private int targetWidth;
    private int targetHeight;
    private int compressRatio;
    /**
     * When true, the crop box is a centered square and the saved bitmap is resampled toward
     * targetWidth x targetHeight; when false, the box follows the target aspect ratio and the crop
     * is saved at its own size.
     */
    private boolean compressEnabled;
    /**
     * Selects the output file through ApiUrls.photoPath, both when writing and in the path
     * returned to the caller.
     */
    private int requestType;
    private Bitmap sourceBitmap;
    private final Handler handler = new Handler();
    private CropImageView cropView;
    CropHighlight cropHighlight;
    /**
     * The highlight the user adjusts. It stays null until the posted setup finds exactly one
     * highlight, and save does nothing while it is null.
     */
    CropHighlight selectedHighlight;
    /**
     * Set on the first save press and not cleared, since the activity finishes afterward; it stops
     * a second tap from cropping the already recycled source.
     */
    boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_center_crop_layout);

        initViews();

        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("bmp_path");
        targetWidth = intent.getIntExtra("bmp_width", 0);     // 目标宽度
        targetHeight = intent.getIntExtra("bmp_height", 0);   // 目标高度
        compressRatio = intent.getIntExtra("compress_ratio", 100); //保存图片的质量 默认为100  最低为0(图片最小)
        compressEnabled = intent.getBooleanExtra("bmp_compress", false); // 是否压缩 true 压缩 false 不压缩
        requestType = intent.getIntExtra("type", 1003);

        if (sourceBitmap == null) {
            try {
                // A missing bmp_path gives a null path, so the File constructor throws; the catch
                // then closes the activity.
                sourceBitmap = decodeFile(new File(sourcePath), 0);
            } catch (Exception e) {
                finish();
                return;
            }
        }

        // decodeFile returns null instead of throwing on out-of-memory or decode errors, so this
        // check covers those cases.
        if (sourceBitmap == null) {
            finish();
        } else {
            loadCropImage();
        }
    }

    private void initViews() {
        cropView = (CropImageView) findViewById(R.id.image);
        // 取消按钮相关操作
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard reports result code 3 to the caller.
                setResult(3);
                finish();
            }
        });
        // 保存按钮相关操作
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });

    }

    /**
     * 解码bitmap
     */
    public Bitmap decodeFile(File f, int degree) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), option);
        // The sample size shrinks the decode. With degree 0, which is what onCreate passes, the
        // bitmap is returned as decoded.
        option.inSampleSize = inSampleSize(f);
        option.inJustDecodeBounds = false;
        Bitmap b = null;
        try {
            if (degree == 0) {
                b = BitmapFactory.decodeFile(f.getPath(), option);
            } else {
                Bitmap unrotated = BitmapFactory.decodeFile(f.getPath(), option);
                Matrix rotation = new Matrix();
                rotation.setRotate(degree);
                // Rotating creates a new bitmap, so the unrotated one is recycled after the copy;
                // an out-of-memory error here is caught and makes the result null.
                b = Bitmap.createBitmap(unrotated, 0, 0, unrotated.getWidth(), unrotated.getHeight(), rotation, true);
                if (unrotated != null)
                    unrotated.recycle();
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            b = null;
        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    /**
     * 根据输入的文件 生成采样比例
     */
    public int inSampleSize(File imgFile) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        try {
            FileInputStream in = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(in, null, boundsOptions);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: a 3200x2400 file halves to 1600x1200, 800x600, 400x300 and 200x150 with
        // sampleSize 16; the next halving gives 75 < 100, so 16 / 8 = 2 is returned.
        int sampleSize = 1;
        int width = boundsOptions.outWidth;
        int height = boundsOptions.outHeight;
        while (true) {
            // Stops as soon as either side, halved once more, would fall under 100 px. Results of
            // 0 and 1 both decode at full size, because BitmapFactory treats a sample size of 1 or
            // less as 1.
            if ((width / 2 < 100) || (height / 2 < 100)) {
                return sampleSize / 8;
            }
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }
    }

    private void loadCropImage() {
        if (!isFinishing()) {
            cropView.setImageBitmapResetBase(sourceBitmap, true);
            // Runs on the UI thread; the highlight setup itself is deferred to a later message on
            // the main looper through handler.post.
            cropRunnable.run();
        }
    }


    Runnable cropRunnable = new Runnable() {

        float scale = 1f;
        Matrix matrix;
        @Override
        public void run() {
            matrix = cropView.getImageMatrix();
            scale = 1f / scale;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyCrop();
                    cropView.requestLayout();

                    // Focus is set only when exactly one highlight exists, which is the one
                    // applyCrop just added; this is what makes save possible.
                    if (cropView.highlightViews.size() == 1) {
                        selectedHighlight = cropView.highlightViews.get(0);
                        selectedHighlight.setFocus(true);
                    }
                }
            });
        }

        private void applyCrop() {
            try {
                // Removes the previous highlight so that repeated runs leave a single box.
                if (cropHighlight != null)
                    cropView.removeHighlight(cropHighlight);
                cropHighlight = new CropHighlight(cropView);
                //Crop the image
                int sourceWidth = sourceBitmap.getWidth();
                int sourceHeight = sourceBitmap.getHeight();
                Rect bitmapRect = new Rect(0, 0, sourceWidth, sourceHeight);
                // Integer math. Example: a 1000x600 source with a 200x100 target gives 200*600/100
                // = 1200, which is not less than 1000. So the full-width branch gives (0, 50,
                // 1000, 550), a 1000x500 box at 2:1. With compression on, the same source gives
                // the square (200, 0, 800, 600).
                RectF top = compressEnabled ? new RectF((sourceWidth - Math.min(sourceWidth, sourceHeight)) / 2, (sourceHeight - Math.min
                        (sourceWidth, sourceHeight)) / 2, (sourceWidth + Math.min(sourceWidth, sourceHeight)) / 2, (sourceHeight + Math.min
                        (sourceWidth, sourceHeight)) / 2)
                        :
                        sourceWidth > targetWidth * sourceHeight / targetHeight ? new RectF((sourceWidth -
                                (targetWidth * sourceHeight / targetHeight)) / 2, 0, (sourceWidth + (targetWidth * sourceHeight /
                                targetHeight)) / 2, sourceHeight) : new RectF(0, (sourceHeight - (targetHeight * sourceWidth /
                                targetWidth)) / 2, sourceWidth, (sourceHeight + (sourceWidth * targetHeight / targetWidth)) / 2);
                // 生成的cropHighlight决定需要取的部分
                cropHighlight.setup(matrix, bitmapRect, top, true);
                //Add the regions
                cropView.addHighlight(cropHighlight);
            } catch (Exception e) {
                // Any failure, such as a zero target width or height in the aspect branch, closes
                // the activity without setting a result.
                finish();
            }
        }
    };

    /*
    * 裁切并保存图片
    * */
    private void cropAndSave() {
        if (selectedHighlight == null)
            return;
        if (saving)
            return;
        saving = true;

        //Crop
        Rect r = selectedHighlight.getCropRect();
        // getCropRect is used as the source rectangle on sourceBitmap, so it is in source pixels;
        // the new bitmap has exactly its size.
        int width = r.width();
        int height = r.height();

        // RGB_565 has no alpha channel and uses two bytes per pixel; the JPEG output carries no
        // alpha either.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(sourceBitmap, r, dstRect, null);
        //Release bitmaps
        cropView.clear();
        // The source is recycled only after drawBitmap has copied the region; nulling it keeps
        // later code from touching it.
        sourceBitmap.recycle();
        sourceBitmap = null;
        ((CropViewControl) cropView).center(true, true);
        cropView.highlightViews.clear();
        // Writing is posted so that it runs in a later main-thread message, after the view has
        // been cleared.
        handler.post(new Runnable() {
            @Override
            public void run() {
                saveBitmap(bitmap);
            }
        });
    }

    private void saveBitmap(Bitmap b) {
        OutputStream bos = null;
        boolean written = false;
        try {
            File headIconPath = new File(ApiUrls.photoPath(requestType));
            // Any earlier file at the target path is deleted before writing.
            if (headIconPath.exists()) {
                headIconPath.delete();
            }
            File dirIconPath = new File(ApiUrls.pictureDir);
            if (!dirIconPath.exists()) {
                dirIconPath.mkdirs();
            }
            // If opening the stream throws, bos stays null. The flush and close in the finally
            // block then fail inside their own catches, written stays false, and the activity
            // finishes with no result.
            bos = new FileOutputStream(headIconPath);
            if (compressEnabled) {
                // Resampling happens only with compression on; the quality value applies in both
                // cases.
                b = compressBitmap(b, targetWidth, targetHeight);
            }
            b.compress(Bitmap.CompressFormat.JPEG, compressRatio, bos); // 压缩质量 0 到 100 质量越小图片越不清晰
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // RESULT_OK with the path is returned only when writing did not throw.
            if (written)
                setResult(RESULT_OK, new Intent().putExtra("photo_path", ApiUrls.photoPath(requestType)));
            finish();
        }
    }

    /*
    * 压缩Bitmap
    * */
    public static final Bitmap compressBitmap(Bitmap source, int width, int height) {
        // Round-trips through lossless PNG bytes so that the byte-array overload can decode at a
        // smaller sample size.
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.PNG, 100, os);
            source = compressBitmap(os.toByteArray(), width, height);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return source;
    }

    public static final Bitmap compressBitmap(byte[] source, int width, int height) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, decodeOptions);
        // A bounds-only decode comes first, so the sample size is computed from the real
        // dimensions before the full decode.
        decodeOptions.inSampleSize = caculateInSampleSize(decodeOptions, width, height);
        decodeOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(source, 0, source.length, decodeOptions);
    }

    public static final int caculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;
        // Zero targets, or an image already within both limits, keep the sample size at 1.
        // Otherwise the smaller rounded ratio is used, so neither side drops far below its target.
        // For example, a 1000x600 image with a 200x100 target gives ratios 6 and 5, so the result
        // is 5.
        if (height != 0 && width != 0 && (imageHeight > height || imageWidth > width)) {
            final int heightRatio = Math.round((float) imageHeight / (float) height);
            final int widthRatio = Math.round((float) imageWidth / (float) width);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

}
