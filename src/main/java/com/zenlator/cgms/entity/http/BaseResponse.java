package com.zenlator.cgms.entity.http;

/**
 * The envelope of every backend response, unwrapped by http.ResponseParser:
 * {"code":0,"msg":"ok","info":{"code":"100000","msg":"ok"},"content":...}; "data" replaces
 * "content" when code is 1. A Java class, so that ResponseParser reads its fields as platform types.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private Info info;
    private T content;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Info getInfo() {
        return info;
    }

    public T getContent() {
        return content;
    }

    public T getData() {
        return data;
    }

    /**
     * The business result: code "100000" is success, any other code fails with msg.
     */
    public static class Info {
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
