// Stand-in for the Tencent face-id SDK's MimeType (not served): MIME type of an upload by its file extension.
package com.tencent.faceid.common;

import java.util.Locale;

public class MimeType {

    public static String getTypeByFileName(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        } else if (ext.equals("png")) {
            return "image/png";
        } else if (ext.equals("mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
