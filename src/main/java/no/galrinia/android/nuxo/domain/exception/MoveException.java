/*
 * Checked throwable that keeps its own message field and returns it from getMessage instead of
 * Throwable's detail message.
 */
package no.galrinia.android.nuxo.domain.exception;

public class MoveException extends Throwable {

    private final String message;

    public MoveException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
