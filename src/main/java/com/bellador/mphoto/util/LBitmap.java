/*
 * Decodes photos from files, turns them upright by their EXIF orientation, can downsample them,
 * and writes them as JPEG into the cache folder. Both loaders pass the decoded bitmap through
 * rotate, which may recycle it, and return null on failure. getCacheFile and saveBitmap together
 * store a result.
 */
package com.bellador.mphoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具，方法可在子线程调用
 */
public class LBitmap {

    /**
     * 读取图片并按 EXIF 方向旋转，失败返回 null
     */
    public static Bitmap getRotatePhotoBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // Decodes at full size with no sampling, so a large photo needs memory for every pixel.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        return rotate(bitmap, getDegree(file.getAbsolutePath()));
    }

    /**
     * 按最大边长 maxSize 采样压缩读取图片，失败返回 null
     */
    public static Bitmap getSmallBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. A missing or unreadable file leaves them
        // non-positive, so the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        // Doubles the sample size until both sides fit: 4000x3000 with maxSize 1000 is 2000x1500
        // at 2, then 1000x750 at 4, so 4 is used.
        while (options.outWidth / inSampleSize > maxSize || options.outHeight / inSampleSize > maxSize) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // 保存为 JPEG 后 EXIF 丢失，这里先转正
        return rotate(bitmap, getDegree(path));
    }

    /**
     * 在缓存目录新建一个唯一命名的文件，失败返回 null
     */
    public static File getCacheFile() {
        try {
            // createTempFile picks a unique name and also creates the empty file. If
            // LBasePhoto.init has not run, getContext is null and a NullPointerException escapes,
            // since only IOException is caught.
            return File.createTempFile("photo_", ".jpg", LBasePhoto.getContext().getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以 JPEG 保存图片
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality is 90 of 100, and the result is compress's own success flag. The stream is
            // closed in finally however the method exits.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void recycle(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 读取 EXIF 中的旋转角度
     */
    private static int getDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored and transposed orientations, and a missing tag, all give 0 and leave the
            // bitmap as it is.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the same instance, and recycling it then would destroy the
        // result, so only a new copy frees the source. Callers must not use the bitmap they passed
        // in afterwards.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
