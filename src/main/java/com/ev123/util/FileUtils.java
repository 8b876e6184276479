/*
 * Image and path helpers. compressFile shrinks an image so its longer side is at most MAX_SIDE and
 * writes it as JPEG at quality 80.
 */
package com.ev123.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.controller.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
    private static final int MAX_SIDE = 1280;

    /**
     * 图片缩放到最长边不超过 MAX_SIDE, 以 JPEG 写入 dest
     */
    public static File compressFile(String src, String dest) {
        try (FileOutputStream out = new FileOutputStream(dest)) {
            Bitmap bitmap = BitmapFactory.decodeFile(src);
            // scale is capped at 1, so small images are never enlarged; e.g. 2560x1920 gives 0.5
            // and 1280x960, while 800x600 stays as it is.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true).compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Throwable e) {
            Log.e(e);
        }
        // dest is returned even when decoding or writing failed, so the file may be empty or
        // absent.
        return new File(dest);
    }

    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static void setMkdir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static String getFileNameFromUrl(String url) {
        // Returns the last path segment, e.g. /a/b/c.jpg?x=1 gives c.jpg; it is null when the URL
        // has no path.
        return Uri.parse(url).getLastPathSegment();
    }
}
