/*
 * Checked exception that carries an integer error code beside the usual message and cause.
 * Constructors that take no code leave it at 0, and toString reports the code together with
 * getMessage().
 */
package com.veltebex.vphone.exception;

/**
 * 
 * 自定义异常
 */
public class DMException extends Exception {

    private static final long serialVersionUID = 1L;
    // 异常错误码
    private int Code; 
    public DMException() {
        super();
    }

    public DMException(String message) {
        super(message);
    }

    public DMException(String message, Throwable cause) {
        super(message,cause);
    }

    public DMException(Throwable cause) {
        super(cause);
        // Only this constructor fills in a code without being given one. The message-plus-cause
        // form leaves the code at 0.
        Code = 9015;
    }

    public DMException(int code) {
        super();
        Code = code;
    }

    public DMException(int code, String message) {
        super(message);
        Code = code;
    }

    public DMException(int code, String message, Throwable cause) {
        super(message, cause);
        Code = code;
    }

    public DMException(int code, Throwable cause) {
        super(cause);
        Code = code;
    }

    public int getErrorCode() {
        return Code;
    }

    @Override
    public String toString() {
        return "errorCode:" + Code + ",errorMsg:" + getMessage();
    }

}
