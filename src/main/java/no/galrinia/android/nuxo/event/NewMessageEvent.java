/*
 * Immutable event that names, by id, the game that received a new message.
 */
package no.galrinia.android.nuxo.event;

public class NewMessageEvent {
    private final String gameId;

    public NewMessageEvent(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
