/*
 * Builds RetrofitError values of each kind, passes them to RetrofitErrorHandler.handleError and
 * checks the message of the error it returns. Among these cases a 403 alone also clears the stored
 * player id and restarts the app at StartupActivity in a new, cleared task. The other cases check
 * the text and that no activity was started.
 */
package no.galrinia.android.nuxo.service;

import android.content.Intent;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;

import java.io.IOException;
import java.util.Collections;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.StartupActivity;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The texts the user is shown for failed calls, as Retrofit reports them to the error handler. */
public class RetrofitErrorHandlerTest extends NuxoTestCase {
    /**
     * Used only as the URL recorded in each response and error.
     */
    private static final String URL = "http://localhost:8080/games";

    private String handle(RetrofitError error) {
        // A new handler is built on the app context for each call, and only the returned error's
        // message is kept.
        return new RetrofitErrorHandler(app()).handleError(error).getMessage();
    }

    private static Response response(int status, String body) {
        // A null body builds a response with no body at all, as the 500 case and the unreadable
        // 200 case need; the reason text is left empty.
        return new Response(URL, status, "", Collections.<Header>emptyList(),
                body == null ? null : new TypedByteArray("text/plain", body.getBytes()));
    }

    @Test
    public void forbiddenSignsOutAndRestartsTheApp() {
        // A player id is stored first so the check below can see it being cleared.
        SharedPreferencesUtils.updateSetting(app(), R.id.sp_player_id, "p1");
        assertEquals("Not signed in", handle(RetrofitError.httpError(URL, response(403, "Not signed in"), null, Game.class)));

        // After sign-out the stored id reads back as an empty string.
        assertEquals("", stored(R.id.sp_player_id));
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        // The two flags together make the restart replace the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void bodyStatusJsonAndNetworkFailuresGetTheirTexts() {
        String serverError = app().getString(R.string.got_error_while_connecting_to_server);
        // For a 409, the response body itself becomes the message.
        assertEquals("Username is taken", handle(RetrofitError.httpError(URL, response(409, "Username is taken"), null, Game.class)));
        // A 500 with no body falls back to the generic server text.
        assertEquals(serverError, handle(RetrofitError.httpError(URL, response(500, null), null, Game.class)));
        // Retrofit drops the body of a success it could not read.
        assertEquals(serverError, handle(RetrofitError.conversionError(URL, response(200, null), null, Game.class,
                new ConversionException(new JsonSyntaxException("Expected BEGIN_OBJECT")))));
        // The shown text keeps the wording of the exception, but the host it names is replaced by
        // nuxo-server.
        assertEquals("Unable to resolve host \"nuxo-server\"",
                handle(RetrofitError.networkError(URL, new IOException("Unable to resolve host \"api-backend.example\""))));
        assertEquals(app().getString(R.string.an_error_occured), handle(RetrofitError.unexpectedError(URL, new RuntimeException())));
        // None of these failures may restart the app.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
