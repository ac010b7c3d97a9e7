/*
 * Carries the outcome of reading the front of an ID card: a status code, a message, and an inner
 * object with name, sex, nation, birth, address and id, each exposed through a read-only getter.
 */
package com.bellador.mfaceid;

import java.io.Serializable;

/**
 * 身份证正面识别结果
 */
public class FrontResult implements Serializable {

    private int code; // 0 表示成功
    private String message;
    private UserFrontInfo data;

    /**
     * Only a code of exactly 0 counts as success, and any other value, including a negative one,
     * is a failure; data is not checked here.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }

    public UserFrontInfo getData() {
        return data;
    }

    /**
     * 正面信息
     */
    public static class UserFrontInfo implements Serializable {
        private String name;
        private String sex;
        private String nation;
        private String birth;
        private String address;
        private String id;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getNation() {
            return nation;
        }

        public String getBirth() {
            return birth;
        }

        public String getAddress() {
            return address;
        }

        public String getId() {
            return id;
        }
    }
}
