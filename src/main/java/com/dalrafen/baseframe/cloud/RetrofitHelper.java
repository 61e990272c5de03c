/*
 * Builds one shared Retrofit instance over an OkHttp client and hands out service proxies from it.
 * getInstance creates the helper lazily on its first call and locks only while the instance is
 * still null. Later calls return that same object whatever base URL they pass. Callers then ask
 * for a RetrofitService, or any other annotated interface, whose methods return RxJava2
 * Observables.
 */
package com.dalrafen.baseframe.cloud;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitHelper<T> {
    /**
     * The trailing slash matters: Retrofit rejects a base URL that does not end in /, and relative
     * paths such as 1/token resolve beneath it.
     */
    private static final String DEFAULT_BASEURL = "https://api.cloud.example/";
    /**
     * volatile lets the double-checked lock in getInstance hand a fully built helper to other
     * threads.
     */
    private static volatile RetrofitHelper retrofitHelper;
    private Retrofit retrofit;
    private RetrofitHelper(String baseUrl) {
        //初始化okhttpclient,设置http参数
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();

        // Scalars is registered before Gson, so Observable<String> responses arrive as raw text
        // while other declared types go to Gson. A null or empty baseUrl falls back to
        // DEFAULT_BASEURL.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(TextUtils.isEmpty(baseUrl) ? DEFAULT_BASEURL : baseUrl)
                .client(okHttpClient)
                .build();
    }

    //单例,baseUrl仅在首次创建时生效
    public static RetrofitHelper getInstance(@Nullable String baseUrl) {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each building a helper.
        if (retrofitHelper == null) {
            synchronized (RetrofitHelper.class) {
                if (retrofitHelper == null) {
                    retrofitHelper = new RetrofitHelper(baseUrl);
                }
            }
        }
        return retrofitHelper;
    }

    /**
     * Each call has Retrofit create a proxy for the given interface; all proxies share this
     * client, these converters and this base URL.
     */
    public <T> T getRetrofitService(Class<T> t){
        return retrofit.create(t);
    }

    public RetrofitService getRetrofitService() {
        return retrofit.create(RetrofitService.class);
    }
}
