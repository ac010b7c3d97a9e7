package com.bellador.authentication.function;

/**
 * share function
 *
 */
public interface ShareImp {
    /**
     * Two separate share entry points; implementers must supply both.
     */
    void share();

    void shareFriend();
}
