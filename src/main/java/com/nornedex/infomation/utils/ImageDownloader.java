/*
 * Builds file locations for captured images and downloads an image over HTTP into a file.
 * createImageFile uses external storage when it is mounted and the app cache directory otherwise,
 * and names the file by the current time. downloadImage creates a uniquely named file first,
 * fetches the URL with a GET, and reads the whole body into memory through readStream before
 * writing it.
 */
package com.nornedex.infomation.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.nornedex.infomation.api.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ImageDownloader {

    public static File getCameraImageFile(final Context context) {
        return createImageFile(context, "/ImageSelector/CameraImage/");
    }

    private static File createImageFile(final Context context,
                                        final String directoryName) {
        File storageDir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            storageDir = Environment.getExternalStorageDirectory();
        } else {
            storageDir = context.getCacheDir();
        }

        // The directory name is appended to the absolute path as text, so it must begin with a
        // separator, as the camera path does.
        final File myDir = new File(storageDir.getAbsolutePath()
                + directoryName);

        // A failed mkdirs is not reported; the returned File is built either way.
        if (!myDir.exists()) {
            if (myDir.mkdirs() == false) {

            }
        }

        // Names have one-second resolution in the yyyyMMdd_HHmmss pattern, so two calls within the
        // same second yield the same file.
        final String imageFileName = "ImageSelector_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                .format(new Date());

        return new File(myDir, imageFileName + ".JPEG");
    }

    public static boolean downloadImage(String httpUrl, String suffix) {
        File saveFile;
        String saveDir = ApiUrls.saveDir;
        HttpURLConnection connection = null;

        try {
            // saveDir is joined as text, so it must end with a separator; an empty or null suffix
            // falls back to jpg.
            saveFile = new File(saveDir + UUID.randomUUID().toString() + "."
                    + (TextUtils.isEmpty(suffix) ? "jpg" : suffix));
            // The file is created before any network access, so the parent directory must be
            // creatable even if the download later fails.
            if (!saveFile.exists()) {// 文件不存在时先创建父目录和文件
                saveFile.getParentFile().mkdirs();
                saveFile.createNewFile();
            }
            //1.创建网络链接
            URL url = new URL(httpUrl);
            //2.打开网络连接
            connection = (HttpURLConnection) url
                    .openConnection();

            //3.设置请求方法
            connection.setRequestMethod("GET");
            //4.设置请求超时
            connection.setConnectTimeout(6 * 1000);
            //5.请求网络吧图片抓取下来
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                //6.读取这个流中的数据
                byte[] bt = readStream(inputStream);
                //创建文件输出流
                FileOutputStream fos = new FileOutputStream(saveFile);
                //7.注意：写入
                try {
                    // If readStream returned null, this write throws and the general catch below
                    // turns that into false.
                    fos.write(bt);
                } finally {
                    fos.close();
                }
            } else {
                // Any status other than 200 deletes the empty file created above.
                saveFile.delete();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is released on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }

    private static byte[] readStream(InputStream inputStream) {
        // Reads until end of stream in 1024-byte chunks and returns the bytes, or null if reading
        // fails or memory runs out; the stream is closed in all cases.
        byte[] bt = null;
        try {
            int len = 0;
            byte[] buffer = new byte[1024];
            //内部写了一个缓冲区
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
            inputStream.close();
            bt = bos.toByteArray();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bt;//二进制的字节数组
    }
}
