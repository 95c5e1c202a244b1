/*
 * Callback for one ad's life; every step except onRequest and onFail carries the ad's ADMediaBean,
 * and onFail carries only a message.
 */
package com.jalnoren.plugins.interfaces;

import com.jalnoren.bean.ADMediaBean;

/** The steps of one ad, from request to close or failure. */
public interface IWeMediaCallback {
    void onRequest();

    void onLoad(ADMediaBean adMediaBean);

    void onShow(ADMediaBean adMediaBean);

    void onClick(ADMediaBean adMediaBean);

    void onClose(ADMediaBean adMediaBean);

    void onFail(String msg);
}
