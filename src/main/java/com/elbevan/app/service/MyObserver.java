package com.elbevan.app.service;

import android.util.Log;

import com.elbevan.app.model.ServiceResult;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 请求结果的观察者。code 不是 200 的 ServiceResult 和请求异常都转到 onError(String)，其余交给 onSuccess
 */
public abstract class MyObserver<T> implements Observer<T> {

    private static final String TAG = "MyObserver";
    private static final int CODE_SUCCESS = 200;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (t instanceof ServiceResult) {
            ServiceResult result = (ServiceResult) t;
            if (result.getCode() != CODE_SUCCESS) {
                onError(result.getMessage());
                return;
            }
        }
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "request failed", e);
        onError(getErrorMessage(e));
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    /**
     * 请求失败，msg 为可显示给用户的原因。子类覆盖时先调用 super.onError(msg)
     */
    public void onError(String msg) {
        Log.w(TAG, "onError: " + msg);
    }

    private static String getErrorMessage(Throwable e) {
        if (e instanceof HttpException) {
            return "服务器异常(" + ((HttpException) e).code() + ")";
        } else if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        } else if (e instanceof JsonParseException) {
            return "数据解析失败";
        }
        return "请求失败，请稍后重试";
    }
}
