/*
 * Carries a status, a result code, a message and a payload of type T; isSuccess is its only logic.
 */
package com.jalnoren.bean;

/**
 * The server's answer envelope. Success is status "1" or resultCode "0", the two conventions the
 * app's servers use.
 */
public class BaseRespBean<T> {

    private String status;
    private String resultCode;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // Example: status "1" with no resultCode passes, status "0" with resultCode "0" passes,
        // and both null fails.
        return "1".equals(status) || "0".equals(resultCode);
    }

    public String getStatus() {
        return status;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
