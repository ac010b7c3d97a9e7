/*
 * Processes images returned to a picker's onActivityResult. It resolves the chosen file, may route
 * it through SelectAlbumActivity for confirmation, then shrinks it and saves it to a cache file on
 * a worker thread. The callback, activity and current file sit in static fields shared by
 * handlePic, ImageCompressThread and handler, so one image is tracked at a time and each call
 * replaces the previous state. ImageCompressThread swaps file for the cache copy and posts what 1,
 * or posts what 0 on failure; handler turns these into IHandlePic calls and a toast.
 */
package com.bellador.mphoto.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellador.mphoto.activity.SelectAlbumActivity;
import com.bellador.mphoto.util.LBitmap;
import com.bellador.mphoto.util.PhotoCommon;

import java.io.File;

public class HandlePicManager {

    private static IHandlePic iHandlePic;
    private static File file;
    private static Activity activity;

    /**
     * Built at class initialisation, so it uses the Looper of the thread that first loads the
     * class. Case 1 rechecks the file and falls back to case 0 by re-posting, so the failure toast
     * and handlePicFail come from one place.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(activity, "图片获取失败", Toast.LENGTH_SHORT).show();
                    if (iHandlePic != null) {
                        iHandlePic.handlePicFail();
                    }
                    break;
                case 1:
                    if (file == null || !file.exists()) {
                        handler.sendEmptyMessage(0);
                    } else {
                        if (iHandlePic != null) {
                            iHandlePic.handlePicSuccess(file);
                        }
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * startHandlePic is called before a compression run starts; each run then ends in
     * handlePicFail or in handlePicSuccess with the cache file.
     */
    public interface IHandlePic {

        void startHandlePic();
        void handlePicFail();
        void handlePicSuccess(File file);

    }

    /**
     * Passes a null flag, so SelectAlbumActivity shows its non-ranking title.
     */
    public static void handlePic(Activity activity, int reuqestCode, int resultCode, Intent data,
                                 boolean shouldCut, IHandlePic iHandlePic) {
        handlePic(activity, null, reuqestCode, resultCode, data, shouldCut, iHandlePic);
    }

    /**
     * @param iHandlePic   处理图片的回调
     * @param activity     调用者
     * @param reuqestCode  操作类型
     * @param data         data
     * @param shouldCut    是否应该裁图
     */
    public static void handlePic(Activity activity, String filekey, int reuqestCode, int resultCode, Intent data,
                                 boolean shouldCut, IHandlePic iHandlePic) {
        // Non-OK results return before any static field is written, so the previous callback and
        // file stay in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        HandlePicManager.iHandlePic = iHandlePic;
        HandlePicManager.activity = activity;
        switch (reuqestCode) {
            case 111:
                // With shouldCut true this case does nothing. Otherwise the file is shown in
                // SelectAlbumActivity, whose result comes back to this method under
                // SelectAlbumActivity.REQUEST_CODE.
                if (!shouldCut) { //先到 SelectAlbumActivity 确认所选图片
                    File file = PhotoCommon.getPhotoFile(activity, reuqestCode, data);
                    if (file != null && file.exists()) {
                        Intent intent = new Intent(activity, SelectAlbumActivity.class);
                        intent.putExtra(SelectAlbumActivity.FILE_PATH_KEY, file.getAbsolutePath());
                        intent.putExtra(SelectAlbumActivity.FILE_FLAG_KEY, filekey);
                        activity.startActivityForResult(intent, SelectAlbumActivity.REQUEST_CODE);
                    } else {
                        Toast.makeText(activity, "选择图片失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 112:
                if (!shouldCut) {
                    // There is no existence check here; a null file is caught by
                    // ImageCompressThread, which reports failure through handler.
                    HandlePicManager.file = PhotoCommon.getPhotoFile(activity, reuqestCode, data);
                    if (iHandlePic != null) {
                        iHandlePic.startHandlePic();
                    }
                    new Thread(new ImageCompressThread()).start();
                }
                break;
            case 113:
                HandlePicManager.file = PhotoCommon.getPhotoFile(activity, reuqestCode, data);
                // Here the file is checked before any callback; a failure shows only a toast, and
                // neither startHandlePic nor handlePicFail is called.
                if(HandlePicManager.file==null || !HandlePicManager.file.exists()){
                    HandlePicManager.file = null;
                    Toast.makeText(activity,"失败",Toast.LENGTH_SHORT).show();
                }else {
                    if (iHandlePic != null) {
                        iHandlePic.startHandlePic();
                    }
                    new Thread(new ImageCompressThread()).start();
                }
                break;
            case SelectAlbumActivity.REQUEST_CODE:
                // SelectAlbumActivity returns a null path when its file was missing, and that
                // empty path ends this case without any callback.
                String filePath = "";
                if (data != null) {
                    filePath = data.getStringExtra(SelectAlbumActivity.FILE_PATH_KEY);
                }
                if (!TextUtils.isEmpty(filePath)) {
                    HandlePicManager.file = new File(filePath);
                    if (iHandlePic != null) {
                        iHandlePic.startHandlePic();
                    }
                    new Thread(new ImageCompressThread()).start();
                }
                break;
        }
    }

    /**
     * Reads the static file as its source and overwrites it with the cache copy. The reassignment
     * must happen before what 1 is posted, because handler reads file to call handlePicSuccess.
     */
    static class ImageCompressThread implements Runnable {
        @Override
        public void run() {
            if (file == null) {
                handler.sendEmptyMessage(0);
                return;
            }
            Bitmap tempbitmap = LBitmap.getSmallBitmap(file.getAbsolutePath(), 800);
            if (tempbitmap == null) {
                handler.sendEmptyMessage(0);
            } else {
                File filePath = LBitmap.getCacheFile();
                if (LBitmap.saveBitmap(tempbitmap, filePath) && filePath != null && filePath.exists()) {
                    file = filePath;
                    Message message = handler.obtainMessage(1);
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(0);
                }
                // Recycled after the save attempt whether it succeeded or not, since only the
                // saved file is passed on.
                LBitmap.recycle(tempbitmap);
            }
        }
    }

}
