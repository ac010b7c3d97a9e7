/*
 * Helpers for turning raw image bytes into Bitmaps.
 */
package com.bellador.mcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class ImageTools {

    /**
     * 字节数组转 Bitmap，空数组返回 null
     */
    public static Bitmap byteToBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode, so callers face null in that case
        // too.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
