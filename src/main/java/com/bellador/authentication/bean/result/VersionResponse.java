/*
 * Update-check reply. The payload gives the latest version code, an update-mode flag, a download
 * address, release notes and a version name.
 */
package com.bellador.authentication.bean.result;

import com.bellador.authentication.base.BaseResponse;

/**
 * 版本信息
 */
public class VersionResponse extends BaseResponse<VersionResponse.VersionResult> {

    public static class VersionResult {
        /**
         * Compared against AppInfoUtil.getVersionCode, which yields 0 when the package lookup
         * fails, so any positive code then counts as newer.
         */
        private int code; // 版本号
        private int forcedUpdate; // 2:强制更新
        private String url; // apk下载地址
        private String describe; // 更新内容
        private String name; // 版本名称

        public int getCode() {
            return code;
        }

        public int getForcedUpdate() {
            return forcedUpdate;
        }

        public String getUrl() {
            return url;
        }

        public String getDescribe() {
            return describe;
        }

        public String getName() {
            return name;
        }
    }
}
