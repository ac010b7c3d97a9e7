// Stand-in for the Tencent face-id SDK's VideoIdCardIdentityResult (not served): field names are the JSON keys Gson writes.
package com.tencent.faceid.model;

public class VideoIdCardIdentityResult {

    private int code;
    private String message;
    private int liveStatus;
    private String liveMessage;
    private int compareStatus;
    private String compareMessage;
    private int similarity;
    private String photo;

    public VideoIdCardIdentityResult(int liveStatus, String liveMessage, int compareStatus, String compareMessage,
                                     int similarity, String photo, int code, String message) {
        this.liveStatus = liveStatus;
        this.liveMessage = liveMessage;
        this.compareStatus = compareStatus;
        this.compareMessage = compareMessage;
        this.similarity = similarity;
        this.photo = photo;
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getLiveMessage() {
        return liveMessage;
    }

    public int getCompareStatus() {
        return compareStatus;
    }

    public String getCompareMessage() {
        return compareMessage;
    }

    public int getSimilarity() {
        return similarity;
    }
}
