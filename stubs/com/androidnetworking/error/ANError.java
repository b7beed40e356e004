/* Part of the download library stand-in; see AndroidNetworking.java. */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
