/*
 * Holds the server base address and the endpoint URLs built from it. BASE_URL comes from the
 * system property "api.base.url" and falls back to the release address.
 */
package com.bellador.authentication.comman;

public class ApiConstant {

    public static final boolean RELEASE_SERVER = true;
    public static final String SERVER_URL_RELEASE = "https://api.service-host.example";
    public static final String SERVER_URL_TEST = "https://testapi.service-host.example";
    /**
     * Every URL constant below is concatenated once, when the class is initialised. Reassigning
     * this field later does not change them, so the property must be set before the class is first
     * used.
     */
    public  static String BASE_URL = System.getProperty("api.base.url", SERVER_URL_RELEASE);

    public static final String URL_USER_SENDCODE = BASE_URL + "/verificationCode";// 获取手机验证码
    public static final String URL_USER_LOGIN = BASE_URL + "/login";// 手机登录
    public static final String URL_USER_REG = BASE_URL + "/register";// 注册
    public static final String URL_USER_REPWD = BASE_URL + "/pwd/reset";// 重置密码
    public static final String URL_PERSON_INFO = BASE_URL + "/person/info";// 个人信息

    public static final String URL_INFO = BASE_URL + "/info";// 企业信息

    public static final String URL_VERSION = BASE_URL + "/version";// 版本检测

    public static final String URL_PIV_ENTITY_LIST = BASE_URL + "/piv-entity-list";// 获取人行待认证列表
    public static final String URL_CPIV_ORG_LIST = BASE_URL + "/cpiv-org-list";// 获取企业认证机构列表

    public static final String URL_CPIV_UPLOAD_VIDEO = BASE_URL + "/cpiv-upload-video";// 企业认证视频上传
    public static final String URL_PIV_UPLOAD_VIDEO = BASE_URL + "/piv-upload-video";// 人行认证视频上传

}
