// Replacement for xUtils 2's HttpException (com.lidroid.xutils.exception): a failed download.
package com.lidroid.xutils.exception;

/**
 * Unlike xUtils, keeps no exception code.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
