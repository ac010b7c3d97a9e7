/*
 * Login body that pairs a phone number with a password, both fixed in the constructor and with no
 * accessors.
 */
package com.bellador.authentication.bean.request;

import java.io.Serializable;

public class LoginRequest implements Serializable{
    private String mobile_phone; // 手机号
    private String password;

    public LoginRequest(String mobile_phone, String password) {
        this.mobile_phone = mobile_phone;
        this.password = password;
    }
}
