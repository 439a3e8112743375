package com.lx.bluecollar.bean.user;

/**
 * The API's envelope. A Java class, so Kotlin callers reach each member both as a property
 * (info.isSuccess, info.content) and as a call (info.isSuccess(), info.getContent()).
 */
public class BaseResponseInfo<T> {
    private final String code;
    private final T content;
    private final ErrorInfo error;

    public BaseResponseInfo(String code, T content, ErrorInfo error) {
        this.code = code;
        this.content = content;
        this.error = error;
    }

    public String getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }

    public ErrorInfo getError() {
        return error;
    }

    public boolean isSuccess() {
        // Success only when code is exactly the string "0"; any other code counts as failure.
        return "0".equals(code);
    }

    @Override
    public String toString() {
        return "BaseResponseInfo(code='" + code + "', content=" + content + ", error=" + error + ")";
    }
}
