/*
 * RecommendsData supplies the implementation: onClick launches the app or jumps to the market,
 * next marks the app done, and cancel only logs.
 */
package com.ralbetec.jalnoren.wmrecommend.core.interfaces;

import com.ralbetec.jalnoren.wmrecommend.core.bean.RecommendsBean;

/** What the app does with one recommendation: show, click, move on from it or drop the click. */
public interface IRecommendsAppCallback {

    void onShow(RecommendsBean bean);

    void onClick(RecommendsBean bean, IClickActionCallback callback);

    void next();

    void cancel();
}
