/*
 * Reply for the personal-info query. The payload gives the auth state, real name and ID number,
 * all as strings, so the auth state is compared as text, e.g. "1" rather than 1.
 */
package com.bellador.authentication.bean.result;

import com.bellador.authentication.base.BaseResponse;

/**
 * 个人信息：认证状态、姓名、身份证号
 */
public class UserInfoResponse extends BaseResponse<UserInfoResponse.UserInfoResult> {

    public static class UserInfoResult {
        private String is_auth; // 1:已认证;3:认证中;其它:未认证
        private String real_name;
        private String id_card;

        public String getIs_auth() {
            return is_auth;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getId_card() {
            return id_card;
        }
    }
}
