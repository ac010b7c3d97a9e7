/*
 * Starts the camera, the gallery picker or ZoomCutPhotoActivity for a result, then turns the
 * returned Intent into a File. The camera gets a FileProvider URI for a file kept in the static
 * shotFile, so getPhotoFile must run in the same process after startShotPhoto. Gallery URIs are
 * resolved to a path through the content resolver, and crop results are read from the FILE_PATH
 * extra.
 */
package com.bellador.mphoto.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bellador.mphoto.activity.ZoomCutPhotoActivity;

import java.io.File;

/**
 * 拍照、相册选图、裁剪的入口，以及结果到文件的转换
 */
public class PhotoCommon {

    private static final int REQUEST_CODE_ALBUM = 111;
    private static final int REQUEST_CODE_CAMERA = 112;
    private static final int REQUEST_CODE_CUT = 113;

    // 裁剪比例 高:宽 = 11:17
    private static final float CUT_SCALE = 11f / 17f;

    // 拍照输出的文件，结果返回时取用
    private static File shotFile;

    /**
     * 拍照
     */
    public static void startShotPhoto(Activity activity) {
        // 相机应用需能写入，所以放在外部缓存目录
        shotFile = new File(activity.getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // file:// 会被 targetSdk 24+ 拒绝，经 FileProvider 交给相机（见 res/xml/file_paths.xml）
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "comxf.activity.provider.download_auth", shotFile));
        // With request code 112, getPhotoFile returns shotFile and ignores the Intent.
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 从相册选图
     */
    public static void startLocalPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picker returns a URI in data.getData(), which getPath resolves later.
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * 裁剪图片，结果在 ZoomCutPhotoActivity.FILE_PATH 中返回
     */
    public static void startCutPhoto(Activity activity, int requestCode, String filePath) {
        Intent intent = new Intent(activity, ZoomCutPhotoActivity.class);
        intent.putExtra(ZoomCutPhotoActivity.FILE_PATH, filePath);
        // The caller chooses requestCode, but getPhotoFile reads the cropped path only when that
        // code is 113.
        intent.putExtra(ZoomCutPhotoActivity.SCALE, CUT_SCALE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 由返回结果取得图片文件，取不到返回 null
     */
    public static File getPhotoFile(Activity activity, int requestCode, Intent data) {
        // Each branch returns null when its input is missing, and an unknown request code also
        // gives null.
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                if (data == null || data.getData() == null) {
                    return null;
                }
                String path = getPath(activity, data.getData());
                return TextUtils.isEmpty(path) ? null : new File(path);
            case REQUEST_CODE_CAMERA:
                // This is null if startShotPhoto has not run in this process, because the static
                // field starts empty.
                return shotFile;
            case REQUEST_CODE_CUT:
                if (data == null) {
                    return null;
                }
                String cutPath = data.getStringExtra(ZoomCutPhotoActivity.FILE_PATH);
                return TextUtils.isEmpty(cutPath) ? null : new File(cutPath);
            default:
                return null;
        }
    }

    private static String getPath(Activity activity, Uri uri) {
        // A file URI already holds the path. Any other URI is looked up in the DATA column, and a
        // null or empty cursor leaves the result null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
