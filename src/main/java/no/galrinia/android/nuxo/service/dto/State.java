/*
 * Game state: a StateType plus the player it concerns, such as whose turn it is or who won,
 * changeable through setters.
 */
package no.galrinia.android.nuxo.service.dto;

public class State {

    private Player player;

    private StateType type;

    public State() {
	}
    
    public State(Player player, StateType type) {
        this.player = player;
        this.type = type;
    }

    public Player getPlayer() {
        return player;
    }

    public StateType getType() {
        return type;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Replaces the player with a new Player holding only this id, dropping any other data the
     * previous player had.
     */
    public void setPlayerId(String playerId) {
        this.player = new Player(playerId);
    }

    public void setType(StateType type) {
        this.type = type;
    }
}
