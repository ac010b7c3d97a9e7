package com.bellador.authentication.weight.search;

import android.content.Context;
import android.view.View;

/**
 * Base for field rules. validate returns true when the text passes.
 */
public abstract class ValidatEx extends ValidatUtils {
    /**
     * 输入验证方法
     * @param context
     *            上下文信息,有可能required里面需要用到
     * @param text
     *            要验证的字符串
     * @param editText
     *            要验证的区域
     * @return 是否验证通过
     */
    public abstract boolean validate(Context context, String text, View editText);
}
