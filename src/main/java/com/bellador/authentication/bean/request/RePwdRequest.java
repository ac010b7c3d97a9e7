/*
 * Password-reset body holding the phone, SMS code and new password. The constructor takes the code
 * before the password, the reverse of RegistRequest.
 */
package com.bellador.authentication.bean.request;

import java.io.Serializable;

public class RePwdRequest implements Serializable{
    private String mobile_phone; // 手机号
    private String password;
    private String code; // 短信验证码

    // 参数顺序：手机号、验证码、密码
    public RePwdRequest(String mobile_phone, String code, String password) {
        this.mobile_phone = mobile_phone;
        this.code = code;
        this.password = password;
    }
}
