/*
 * Holds either the value a background task returned or the exception it threw.
 */
package com.talletra.http;

class AsyncResult<Result> {
	Result result;
	Exception exception;
}
