package no.galrinia.android.nuxo.event;

/**
 * A game has changed on the server. Carries the game id and the notification's text.
 */
public class GameUpdatedEvent {
    private final String gameId;
    private final String message;

    public GameUpdatedEvent(String gameId, String message) {
        this.gameId = gameId;
        this.message = message;
    }

    public String getGameId() {
        return gameId;
    }

    public String getMessage() {
        return message;
    }
}
