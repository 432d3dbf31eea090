package no.galrinia.android.nuxo.service.dto;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One move in a game: its type, the player who made it and when, as a UTC time string in the same
 * format as a Message's. A move made on this device is made by the logged-in player, whom the
 * server knows from the request's auth headers; it starts with a player that has no id yet, and
 * with the time it was made.
 *
 * The player travels as a flat "playerId", which MoveAdapter writes and reads; a move turned into
 * JSON field by field (as a request body is) leaves the player out.
 */
public abstract class Move {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC();

    protected MoveType type;

    private transient Player player;

    private String time;

    protected Move() {
        this.player = new Player();
        this.time = TIME_FORMAT.print(new DateTime());
    }

    public MoveType getType() {
        return type;
    }

    public void setType(MoveType type) {
        this.type = type;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Replaces the player with a new Player holding only this id.
     */
    public void setPlayerId(String playerId) {
        this.player = new Player(playerId);
    }

    /**
     * The time string read as UTC. A missing time or one in another format throws.
     */
    public DateTime getTime() {
        return DateTime.parse(time, TIME_FORMAT);
    }

    public String getTimeAsString() {
        return time;
    }

    /**
     * A line describing the move in the game, or null for moves that have none.
     */
    public abstract String toString(Context context, Game game);
}
