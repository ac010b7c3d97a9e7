// Stand-in for the Tencent face-id SDK's VideoIdCardIdentityRequest (not served): the fields of one video + ID card check.
package com.tencent.faceid.model;

public class VideoIdCardIdentityRequest {

    private final String bucket;
    private final String validateData;
    private final String videoPath;
    private final String idCardNumber;
    private final String idCardName;
    private final String seq;
    private String sign;

    public VideoIdCardIdentityRequest(String bucket, String validateData, String videoPath,
                                      String idCardNumber, String idCardName, String seq) {
        this.bucket = bucket;
        this.validateData = validateData;
        this.videoPath = videoPath;
        this.idCardNumber = idCardNumber;
        this.idCardName = idCardName;
        this.seq = seq;
    }

    public String getValidateData() {
        return validateData;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
