/*
 * Shows the backend error dialog over a launched RulesActivity and checks which text it picks. A
 * host lookup failure, or no active network, gives the lost-connection text. A refused connection
 * gives the server-down text, and any other error is shown as given.
 */
package no.galrinia.android.nuxo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.RulesActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Which text the "Oh no!" dialog shows for a failed call. */
public class ConnectivityUtilsTest extends NuxoTestCase {

    /**
     * idle lets the dialog appear before the latest one is fetched.
     */
    private AlertDialog show(String error, DialogInterface.OnClickListener tryAgain) {
        ConnectivityUtils.showErrorConnectingToBackend(launch(RulesActivity.class), error, tryAgain);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(String error) {
        return message(show(error, null));
    }

    @Test
    public void lostConnectionThenServerDownThenTheErrorItself() {
        String lost = app().getString(R.string.lost_your_internet_connection);
        assertEquals(lost, message("Unable to resolve host \"nuxo-server\": No address associated with hostname"));
        assertEquals(app().getString(R.string.server_down_error_message),
                message("Connection to http://localhost:8080 refused"));
        // When a listener is given, the positive button reads Try again.
        AlertDialog other = show("Username is taken", ThemeHelper.doNothingListener());
        assertEquals("Username is taken", message(other));
        assertEquals(app().getString(R.string.try_again), other.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the lost-connection text wins over any error text.
        assertEquals(lost, message("Username is taken"));
    }
}
