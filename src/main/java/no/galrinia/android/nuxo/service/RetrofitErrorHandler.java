/*
 * Turns every Retrofit failure into a Throwable whose message can be shown to the user. A 403 also
 * clears stored preferences and restarts at the startup screen. handleError picks the message in
 * this order: the raw response body, a generic server message for status 400 or higher, the same
 * message for JSON parse failures, and otherwise the error's own message with a host name masked.
 * Each branch reports the error to analytics. getBodyAsString reads a response body into one
 * string for callers.
 */
package no.galrinia.android.nuxo.service;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.StartupActivity;
import no.galrinia.android.nuxo.utils.Analytics;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class RetrofitErrorHandler implements ErrorHandler {

    private final Application application;

    public RetrofitErrorHandler(final Application application) {
        this.application = application;
    }

    @Override
    public Throwable handleError(final RetrofitError cause) {

        final Response response = cause.getResponse();

        // A 403 still falls through to the message choice below, so the caller receives an error
        // after the redirect.
        if (response != null && response.getStatus() == 403) {

            // if not logged in: resend to startupactivity and clear shared preferences.
            SharedPreferencesUtils.clearSharedPreferences(application);
            final Intent intent = new Intent(application.getApplicationContext(), StartupActivity.class);
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the back stack so the user cannot return to screens of the signed-out session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
        }

        final Throwable error;
        if (response != null && response.getBody() != null) {
            Analytics.sendException(cause);
            // The cast assumes the body was buffered into a TypedByteArray, and the bytes are
            // decoded with the platform default charset.
            error = new Throwable(new String(((TypedByteArray) response.getBody()).getBytes()));
        } else if (response != null && response.getStatus() >= 400) {
            Analytics.sendException(cause);
            error = new Throwable(application.getString(R.string.got_error_while_connecting_to_server));
        } else if (cause.getCause() instanceof JsonSyntaxException ||
                (cause.getCause() != null && cause.getCause().getCause() instanceof JsonSyntaxException)) {
            Analytics.sendException(cause);
            error = new Throwable(application.getString(R.string.got_error_while_connecting_to_server));
        } else {
            Analytics.sendException(cause);
            error = new Throwable(replaceSecrets(cause.getMessage()));
        }
        return error;
    }

    private String replaceSecrets(String message) {
        if (message == null) {
            return application.getString(R.string.an_error_occured);
        }
        return message.replace("api-backend.example", "nuxo-server"); // don't give information about urls
    }


    public static String getBodyAsString(final RetrofitError retrofitError) {
        // An error without a response or without a body yields an empty string.
        String body = "";
        if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null) {
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            final StringBuilder sb = new StringBuilder();
            try {
                inputStreamReader = new InputStreamReader(retrofitError.getResponse().getBody().in());
                reader = new BufferedReader(inputStreamReader);
                String line;
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                // On a read failure, whatever was read so far is still returned.
                e.printStackTrace();
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            body = sb.toString();
        }
        return body;
    }

}
