/*
 * Immutable event carrying a connection-status string, with CONNECTED and DISCONNECTED as the two
 * predefined values for callers to compare against.
 */
package no.galrinia.android.nuxo.event;

public class ConnectionChangeEvent {

    public static final String CONNECTED = "connected";
    public static final String DISCONNECTED = "disconnected";

    private final String message;

    public ConnectionChangeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
