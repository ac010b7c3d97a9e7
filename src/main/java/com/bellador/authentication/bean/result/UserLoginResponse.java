/*
 * Login reply whose only payload field is the token string. Read it through getData().getToken()
 * once isSuccess() is true.
 */
package com.bellador.authentication.bean.result;

import com.bellador.authentication.base.BaseResponse;

/**
 * The payload carries the login token.
 */
public class UserLoginResponse extends BaseResponse<UserLoginResponse.LoginResult> {

    public static class LoginResult {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
