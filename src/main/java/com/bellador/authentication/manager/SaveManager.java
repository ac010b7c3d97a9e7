/*
 * Acts as a static facade over the SP key-value store for login and ID-photo data. The token and
 * phone number are stored under fixed keys. Every other key has the current phone number appended,
 * so each user's photo info, paths, keys, profile and try count are stored separately. Because of
 * this, saveUserTel must run before any per-user read or write, or the values land under whichever
 * number is stored. Objects are saved as Gson JSON, and their getters return null when nothing has
 * been stored.
 */
package com.bellador.authentication.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.bellador.authentication.bean.result.UserInfoResponse;
import com.bellador.mfaceid.BackResult;
import com.bellador.mfaceid.FrontResult;
import com.bellador.mlibrary.util.SP;

public class SaveManager {
    public static final String SP_IMG_FRONT_INFO = "com.bellador.authentication.SaveManager.SP_IMG_FRONT_INFO";

    public static final String SP_IMG_BACK_INFO = "com.bellador.authentication.SaveManager.SP_IMG_BACK_INFO";

    public static final String SP_IMG_FRONT_PATH = "com.bellador.authentication.SaveManager.SP_IMG_FRONT_PATH";

    public static final String SP_IMG_BACK_PATH = "com.bellador.authentication.SaveManager.SP_IMG_BACK_PATH";

    public static final String SP_USER_INFO_RESULT_KEY = "com.bellador.authentication.SaveManager.SP_USER_INFO_RESULT_KEY";

    public static final String SP_USER_TOKEN = "com.bellador.authentication.SaveManager.SP_USER_TOKEN";

    public static final String SP_USER_TEL = "com.bellador.authentication.SaveManager.SP_USER_TEL";

    public static final String SP_IMG_FRONT_KEY = "com.bellador.authentication.SaveManager.SP_IMG_FRONT_KEY";

    public static final String SP_IMG_BACK_KEY = "com.bellador.authentication.SaveManager.SP_IMG_BACK_KEY";

    /**
     * Prefix for the per-user count that saveTryTime increments and clearTryTime resets.
     */
    public static final String SP_TRY_TIME = "com.bellador.authentication.SaveManager.SP_TRY_TIME";

    /**
     * 存储正面照相信息
     */
    public static void saveFrontInfo(FrontResult.UserFrontInfo userFrontInfo) {
        // The key is this prefix plus getUserTel(), so info saved for one phone number is
        // invisible after another number is saved.
        SP.get().putString(SP_IMG_FRONT_INFO+getUserTel(), new Gson().toJson(userFrontInfo));
    }

    /**
     * 存储正面照片路径
     */
    public static void saveFrontPath(String frontPath) {
        SP.get().putString(SP_IMG_FRONT_PATH+getUserTel(), frontPath);
    }

    /**
     * 获取正面照片路径
     */
    public static String getFrontPath() {
        return SP.get().getString(SP_IMG_FRONT_PATH+getUserTel());
    }

    /**
     * 获取正面照相信息
     */
    public static FrontResult.UserFrontInfo getFrontInfo() {
        String userInfo = SP.get().getString(SP_IMG_FRONT_INFO+getUserTel(),"");
        // A missing or empty entry returns null, not an empty object. Otherwise Gson rebuilds the
        // object from the JSON written by saveFrontInfo.
        return TextUtils.isEmpty(userInfo) ? null : new Gson().fromJson(userInfo,FrontResult.UserFrontInfo.class);
    }

    /**
     * 存储反面照相信息
     */
    public static void saveBackInfo(BackResult.UserBackInfo userBackInfo) {
        SP.get().putString(SP_IMG_BACK_INFO+getUserTel(), new Gson().toJson(userBackInfo));
    }

    /**
     * 存储反面照片路径
     */
    public static void saveBackPath(String backPath) {
        SP.get().putString(SP_IMG_BACK_PATH+getUserTel(), backPath);
    }

    /**
     * 获取反面照片路径
     */
    public static String getBackPath() {
        return SP.get().getString(SP_IMG_BACK_PATH+getUserTel());
    }

    /**
     * 获取反面照相信息
     */
    public static BackResult.UserBackInfo getBackInfo() {
        String userInfo = SP.get().getString(SP_IMG_BACK_INFO+getUserTel(),"");
        return TextUtils.isEmpty(userInfo) ? null : new Gson().fromJson(userInfo, BackResult.UserBackInfo.class);
    }

    /**
     * 存储用户信息
     */
    public static void saveUserInfoResult(UserInfoResponse.UserInfoResult userInfoResult) {
        SP.get().putString(SP_USER_INFO_RESULT_KEY+getUserTel(), new Gson().toJson(userInfoResult));
    }

    /**
     * 获取用户信息
     */
    public static UserInfoResponse.UserInfoResult getUserInfoResult() {
        String userInfo = SP.get().getString(SP_USER_INFO_RESULT_KEY+getUserTel(),"");
        return TextUtils.isEmpty(userInfo) ? null : new Gson().fromJson(userInfo, UserInfoResponse.UserInfoResult.class);
    }

    /**
     * 获取用户token
     */
    public static String getUserToken() {
        // Token and phone number use fixed keys without a suffix, because the phone number is
        // itself the suffix for every per-user key.
        return SP.get().getString(SP_USER_TOKEN);
    }

    /**
     * 存储用户token
     */
    public static void saveUserToken(String userToken) {
        SP.get().putString(SP_USER_TOKEN, userToken);
    }

    /**
     * 获取用户手机号
     */
    public static String getUserTel() {
        return SP.get().getString(SP_USER_TEL);
    }

    /**
     * 存储用户手机号
     */
    public static void saveUserTel(String userTel) {
        SP.get().putString(SP_USER_TEL, userTel);
    }

    /**
     * 获取当前用户的尝试次数
     */
    public static int getTryTime() {
        return SP.get().getInt(SP_TRY_TIME+getUserTel(), 0);
    }

    /**
     * Reads the current count and writes it back plus one, so 0 becomes 1 and 2 becomes 3, always
     * under the current user's key.
     */
    public static void saveTryTime() {
        int tryTime = getTryTime();
        tryTime++;
        SP.get().putInt(SP_TRY_TIME+getUserTel(),tryTime);
    }

    public static void saveData(String s) {
        // Uses the string as both key and value, so after saving, getData(s) returns s; before
        // that it returns the "" default.
        SP.get().putString(s,s);
    }

    public static String getData(String s) {
        return SP.get().getString(s,"");
    }

    public static void saveFrontKey(String s) {
        SP.get().putString(SP_IMG_FRONT_KEY+getUserTel(),s);
    }

    public static String getFrontKey() {
        return SP.get().getString(SP_IMG_FRONT_KEY+getUserTel());
    }


    public static void saveBackKey(String s) {
        SP.get().putString(SP_IMG_BACK_KEY+getUserTel(),s);
    }

    public static String getBackKey() {
        return SP.get().getString(SP_IMG_BACK_KEY+getUserTel());
    }

    private static void clearTryTime() {
        SP.get().putInt(SP_TRY_TIME+getUserTel(),0);
    }

    /**
     * Order matters: clearTryTime runs while the phone number is still set, so it resets that
     * user's count. After the number is blanked, the user's other per-user entries stay stored
     * under the old number.
     */
    public static void logout() {
        saveUserToken("");
        clearTryTime();
        saveUserTel("");
    }
}
