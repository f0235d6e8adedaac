package com.elbevan.app.service;

import com.elbevan.app.config.ServiceApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口：ServiceApi 的 Retrofit 实现，所有接口共用一个实例
 */
public class ServiceClient {

    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_WRITE_TIMEOUT = 30;

    private static volatile ServiceApi sService;

    public static ServiceApi getService() {
        if (sService == null) {
            synchronized (ServiceClient.class) {
                if (sService == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                            .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                            .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                            .build();
                    sService = new Retrofit.Builder()
                            .baseUrl(ServiceApi.BASE_HOST)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(ServiceApi.class);
                }
            }
        }
        return sService;
    }
}
