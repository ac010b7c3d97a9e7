package com.bellador.authentication.function;

/**
 * comment : activity 动画类型
 */

public interface ActivityAnimType {

    /**
     * Plain int codes rather than an enum; each value must stay distinct.
     */
    int NONE = 0;
    int DEFAULT = 1;
    int ALPHA = 2;
    int UP_GLIDE = 3;
    int SCALE = 4;
    int ALPHA_SLOW = 5;
}
