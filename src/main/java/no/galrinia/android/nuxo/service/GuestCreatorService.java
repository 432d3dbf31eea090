/*
 * Retrofit interface asking the backend to create a guest account, answering with an Auth.
 */
package no.galrinia.android.nuxo.service;

import no.galrinia.android.nuxo.service.dto.Auth;

import retrofit.Callback;
import retrofit.http.POST;

public interface GuestCreatorService {

    @POST("/api/guest/signup")
    void signup(Callback<Auth> callback);

}
