/*
 * Creates, once per helper, an empty .mp4 file in the app's private files directory, named by the
 * current time in milliseconds.
 */
package com.bellador.mfaceid.camera.imp;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VideoFileHelper {

    private Context mContext;
    private File mFile;

    VideoFileHelper(Context context) {
        mContext = context;
    }

    /**
     * 创建用于存储视频数据的文件并清空其内容；如果已经创建过，则直接返回该文件。
     */
    File prepare() throws SecurityException, IOException {
        if (mFile != null) {
            return mFile;
        }
        File file = new File(mContext.getFilesDir(), System.currentTimeMillis() + "_video.mp4");
        RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
        // Truncating means a same-named file already present starts empty.
        accessFile.setLength(0);
        accessFile.close();
        return mFile = file;
    }
}
