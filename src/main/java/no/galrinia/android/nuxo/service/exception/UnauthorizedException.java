/*
 * Unchecked exception that wraps a Retrofit error; its message is that error's response body
 * converted to a String.
 */
package no.galrinia.android.nuxo.service.exception;

import retrofit.RetrofitError;

public class UnauthorizedException extends RuntimeException {

    private final RetrofitError cause;

    public UnauthorizedException(RetrofitError cause) {
        this.cause = cause;
    }

    @Override
    public String getMessage() {
        return (String) cause.getBodyAs(String.class);
    }
}
