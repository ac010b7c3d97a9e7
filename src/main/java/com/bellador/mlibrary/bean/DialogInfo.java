/*
 * Serializable description of a dialog, holding its title, body text, two button labels and their
 * visibility, plus an integer force value. The two static factories fill in the body and button
 * labels for permission prompts and leave every other field at its default.
 */
package com.bellador.mlibrary.bean;

import java.io.Serializable;

/**
 * Serializable lets an instance travel in an Intent extra or a Bundle. Every field is a primitive
 * or a String.
 */
public class DialogInfo implements Serializable {
    /**
     * 是否强制
     */
    private int isForce;
    // 标题
    private boolean hasTitle; // 标题

    private String title;
    private String body;
    private String negative; //消极事件
    private String positive; //积极事件

    /**
     * 是否隐藏消极按钮
     */
    private boolean hideNegative;

    /**
     * 是否隐藏积极按钮
     */
    private boolean hidePositive;

    /**
     * Leaves strings null, booleans false and isForce at 0 until the setters run.
     */
    public DialogInfo() {
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public boolean isHasTitle() {
        return hasTitle;
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNegative() {
        return negative;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    public String getPositive() {
        return positive;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public boolean isHideNegative() {
        return hideNegative;
    }

    public void setHideNegative(boolean hideNegative) {
        this.hideNegative = hideNegative;
    }

    public boolean isHidePositive() {
        return hidePositive;
    }

    public void setHidePositive(boolean hidePositive) {
        this.hidePositive = hidePositive;
    }

    public static DialogInfo getPermissionForCallPhoneInfo() {
        // Only the body and the two labels are set, so title stays null, hasTitle is false,
        // isForce is 0 and both buttons remain visible.
        DialogInfo dialogInfo = new DialogInfo();
        // The embedded newline splits the body into a request line and a settings hint.
        dialogInfo.setBody("允许\"拨打电话\"以为您联系电话客服\n您可以在\"设置\"进行更改");
        dialogInfo.setNegative("不允许");
        dialogInfo.setPositive("去设置");
        return dialogInfo;
    }

    public static DialogInfo getPermissionForCamera() {
        // Built the same way as the call-phone prompt, with the same labels and defaults; only the
        // body text differs.
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setBody("允许\"拍照和录像\"以进行实名认证\n您可以在\"设置\"进行更改");
        dialogInfo.setNegative("不允许");
        dialogInfo.setPositive("去设置");
        return dialogInfo;
    }
}
