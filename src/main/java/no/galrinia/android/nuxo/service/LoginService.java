/*
 * Retrofit interface for signing in and signing up, both posting the same SignUp body and
 * answering with an Auth through an asynchronous callback.
 */
package no.galrinia.android.nuxo.service;

import no.galrinia.android.nuxo.service.dto.Auth;
import no.galrinia.android.nuxo.service.dto.SignUp;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface LoginService {

    @POST("/api/login/signin")
    void signin(@Body SignUp signUpUser, Callback<Auth> authCallback);

    @POST("/api/login/signup")
    void signup(@Body SignUp signUpUser, Callback<Auth> callback);

}
