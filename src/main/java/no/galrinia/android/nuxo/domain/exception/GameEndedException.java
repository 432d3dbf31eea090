/*
 * Move exception told apart from other move failures by its type, not by its message.
 */
package no.galrinia.android.nuxo.domain.exception;

public class GameEndedException extends MoveException {

    public GameEndedException() {
        super("");
    }
}
