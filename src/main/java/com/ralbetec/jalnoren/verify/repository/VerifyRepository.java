/*
 * Source of puzzle data for the verify screens: titles, number icons indexed by digit, answer
 * choices built from an expression's parts, and image puzzles.
 */
package com.ralbetec.jalnoren.verify.repository;

import com.ralbetec.jalnoren.verify.bean.VerifyResult;
import com.ralbetec.jalnoren.verify.bean.VerifyTitle;

public interface VerifyRepository {

    VerifyTitle buildTitle(int type);

    int getTitleRes(int type);

    int[] getNumberIcons();

    int[] createChoices(int[] expressionParts);

    VerifyResult buildResult();
}
