/*
 * Carries the outcome of reading the back of an ID card: a status code, a message, and an inner
 * object with the issuing authority and the validity period. Only the validity period has a
 * getter.
 */
package com.bellador.mfaceid;

import java.io.Serializable;

/**
 * 身份证反面识别结果
 */
public class BackResult implements Serializable {

    private int code; // 0 表示成功
    private String message;
    private UserBackInfo data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }

    public UserBackInfo getData() {
        return data;
    }

    /**
     * 反面信息
     */
    public static class UserBackInfo implements Serializable {
        private String authority; // 签发机关
        private String valid_date; // 有效期限

        public String getValid_date() {
            return valid_date;
        }
    }
}
