/*
 * Feedback text with an optional sender player id; the one-argument constructor leaves playerId
 * null, and id has no accessor.
 */
package no.galrinia.android.nuxo.service.dto;

public class Feedback {

    private String id;

    private String text;

    private String playerId;

    public Feedback(String text) {
        this.text = text;
    }

    public Feedback(String text, String playerId) {
        this.text = text;
        this.playerId = playerId;
    }

    public String getText() {
        return text;
    }

    public String getPlayerId() {
        return playerId;
    }

}
