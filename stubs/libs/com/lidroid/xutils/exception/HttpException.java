// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the error handed to
// RequestCallBack.onFailure (an HTTP status of 300 or more, or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
