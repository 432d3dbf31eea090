/*
 * Move exception subtype that passes the caller's message to MoveException unchanged.
 */
package no.galrinia.android.nuxo.domain.exception;

public class OperatorNotSelectedException extends MoveException {

    public OperatorNotSelectedException(String message) {
        super(message);
    }
}
