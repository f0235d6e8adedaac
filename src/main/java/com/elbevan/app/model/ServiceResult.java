package com.elbevan.app.model;

/**
 * 服务端的统一返回：code 为 200 时成功，否则 message 为错误信息
 */
public class ServiceResult<T> {
    private int code; // 状态码，200成功
    private String message; // 提示信息
    private T result; // 返回数据

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
