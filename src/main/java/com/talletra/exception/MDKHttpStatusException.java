/*
 * Request failure with the fixed code 40200 that also keeps an HTTP status, which is appended in
 * parentheses to the parent message, e.g. "40200 <msg>(503)".
 */
package com.talletra.exception;

public class MDKHttpStatusException extends MDKException {
    private static final long serialVersionUID = 1L;

    private int statusCode = -1;

    public MDKHttpStatusException(int statusCode) {
        super(40200, "网络请求失败，请稍后再试");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + "(" + statusCode + ")";
    }
}
