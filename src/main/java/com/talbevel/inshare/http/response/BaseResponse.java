/*
 * Common base for the response classes: holds an int status, read and written through getCode and
 * setCode, plus an Error bean.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Error;

public class BaseResponse {
    private int status;
    private Error error;

    public int getCode() {
        return status;
    }

    public void setCode(int status) {
        this.status = status;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
