package no.galrinia.android.nuxo.event;

/**
 * A game request was received or answered. Carries the game id and the notification's text.
 */
public class GameRequestEvent {
    private final String gameId;
    private final String message;

    public GameRequestEvent(String gameId, String message) {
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
