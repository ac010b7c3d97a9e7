/*
 * Serializable request holding a phone number and a type, where "1" (Constant.SEND_CODE_TYPE_REG)
 * means register and "2" (SEND_CODE_TYPE_REPWD) means password reset.
 */
package com.bellador.authentication.bean.request;

import java.io.Serializable;

public class SendCodeRequest implements Serializable{
    private String mobile_phone; // 手机号
    private String type; // 1:注册;2:密码重置

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The only constructor needs both fields, so the class has no no-argument constructor.
     */
    public SendCodeRequest(String mobile_phone, String type) {
        this.mobile_phone = mobile_phone;
        this.type = type;
    }
}
