/*
 * Callback that receives either a result of type T or the Throwable that ended the call.
 */
package com.dalrafen.baseframe.cloud;

public interface ApiCallBack<T> {

    void onResult(T t);

    void onError(Throwable e);

}
