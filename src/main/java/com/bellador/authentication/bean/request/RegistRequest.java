/*
 * Registration body of phone, password and SMS code. The constructor takes the password second and
 * the code third, so argument order matters when copying calls from RePwdRequest.
 */
package com.bellador.authentication.bean.request;

import java.io.Serializable;

public class RegistRequest implements Serializable{
    private String mobile_phone; // 手机号
    private String password;
    private String code; // 短信验证码

    public RegistRequest(String mobile_phone, String password, String code) {
        this.mobile_phone = mobile_phone;
        this.password = password;
        this.code = code;
    }
}
