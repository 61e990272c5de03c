package com.dalrafen.baseframe.cloud;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a RetrofitService call off the caller's thread and hands its result or error to the
 * callback, on the worker thread.
 */
public class ApiTask {

    /**
     * GET through RetrofitService.get. A null params map is sent as an empty one, since Retrofit
     * refuses a null QueryMap.
     */
    public static void get(String url, Map<String, String> params, final ApiCallBack<String> callBack) {
        RetrofitHelper.getInstance(null).getRetrofitService()
                .get(url, params == null ? new HashMap<String, String>() : params)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String result) {
                        callBack.onResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
