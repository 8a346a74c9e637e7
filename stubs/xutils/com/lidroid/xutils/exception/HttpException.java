// Stand-in for the xUtils HTTP library (com.lidroid.xutils), which no registry here serves.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	// The HTTP status of a failed answer, 0 when no answer came.
	public int getExceptionCode() {
		return exceptionCode;
	}
}
