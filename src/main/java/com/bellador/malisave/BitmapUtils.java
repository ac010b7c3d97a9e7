/*
 * Writes a Bitmap as a PNG into the app's private files directory and reports where it landed.
 */
package com.bellador.malisave;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class BitmapUtils {

    /**
     * 以 PNG 保存到应用 files 目录，返回绝对路径，失败返回 ""
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        // A null bitmap gives "", the same as any failure, so callers test for an empty path.
        if (bitmap == null) {
            return "";
        }
        // ".png" is appended, so the name "sign" becomes files/sign.png and replaces any earlier
        // file with that name.
        File file = new File(context.getFilesDir(), fileName + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The quality value does not matter for lossless PNG; if compress returns false the
            // method returns "".
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return file.getAbsolutePath();
            }
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closed in finally on every path, including after a successful return.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
