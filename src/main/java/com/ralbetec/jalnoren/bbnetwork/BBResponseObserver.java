/*
 * Turns each emitted Retrofit Response into success or failure hooks that subclasses override, all
 * of which do nothing by default except logging failures.
 */
package com.ralbetec.jalnoren.bbnetwork;

import com.ralbetec.jalnoren.base.proxy.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Observer of a Retrofit call: a 2xx answer with a body goes to onSuccess(Response) and then
 * onSuccess(body); any other answer and any error go to onFail.
 */
public abstract class BBResponseObserver<T> implements Observer<Response<T>> {

    private static final String TAG = "BBResponseObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Response<T> response) {
        // A 2xx with a null body, such as a 204, counts as a failure, and the HttpException
        // carries the response code.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response);
        } else {
            onFail(response, new HttpException(response));
        }
    }

    @Override
    public void onError(Throwable e) {
        // Transport and parse errors have no Response, so onFail overrides must accept a null
        // first argument.
        onFail(null, e);
    }

    @Override
    public void onComplete() {
        onCompleted();
    }

    /**
     * Override this to see headers; an override that skips super never reaches onSuccess(T).
     */
    public void onSuccess(Response<T> response) {
        onSuccess(response.body());
    }

    public void onSuccess(T body) {
    }

    public void onFail(Response<T> response, Throwable e) {
        LogUtil.e(TAG, "request failed: " + e);
    }

    public void onCompleted() {
    }
}
