package com.bellador.authentication.function;

/**
 * get ranking function
 *
 */
public interface RankingImp {

    /**
     * The ranking arrives as a String, not a number.
     */
    void rankingCallBack(String ranking);
}
