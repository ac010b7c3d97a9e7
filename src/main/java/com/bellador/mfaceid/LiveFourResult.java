/*
 * Carries the outcome of requesting a lip-reading verification code, which validate_data holds.
 * Unlike the two ID-card results it does not implement Serializable.
 */
package com.bellador.mfaceid;

/**
 * 获取唇语验证码结果
 */
public class LiveFourResult {

    private int code; // 0 表示成功
    private String message;
    private LiveFourData data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }

    public LiveFourData getData() {
        return data;
    }

    public static class LiveFourData {
        private String validate_data; // 唇语验证码

        public String getValidate_data() {
            return validate_data;
        }
    }
}
