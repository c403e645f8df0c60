/*
 * Checked exception that carries a numeric error code and a message, and getMessage joins them as
 * code, space, message. The no-argument and cause-only constructors keep the default code 40201
 * with the default text.
 */
package com.talletra.exception;

public class MDKException extends Exception {
	private static final long serialVersionUID = -790475490430440297L;
	private int errorCode = 40201; // default error code
	private String errorMessage = "请求失败，请重试";
	private Throwable throwable;

	public MDKException(int ecode, String emsg) {
		this.errorCode = ecode;
		errorMessage = emsg;
	}

	public MDKException(int ecode, String emsg, Throwable throwable) {
		super(throwable);
		this.throwable = throwable;
		this.errorCode = ecode;
		errorMessage = emsg;
	}

	public MDKException() {

	}

	public MDKException(Throwable throwable) {
		super(throwable);
		this.throwable = throwable;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return errorCode + " " + errorMessage;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
