/*
 * Retrofit interface for the feedback endpoint: a GET reads the feedback messages and a POST sends
 * one, both answering through asynchronous callbacks.
 */
package no.galrinia.android.nuxo.service;

import java.util.List;

import no.galrinia.android.nuxo.service.dto.Feedback;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface FeedbackService {

    @GET("/api/feedback")
    void getFeedbackMessages(Callback<List<Feedback>> callback);

    @POST("/api/feedback")
    void sendFeedback(@Body Feedback feedback, Callback<Response> callback);

}
