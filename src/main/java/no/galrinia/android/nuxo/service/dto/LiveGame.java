package no.galrinia.android.nuxo.service.dto;

/**
 * The server's answer to a move: the game as it now stands and the mover's hammers, points and
 * games won, lost and tie. The reward message is null unless the move earned a hammer.
 */
public class LiveGame {

    private Game game;

    private int hammers;

    private int points;

    private int won;

    private int lost;

    private int tie;

    private String hammerRewardMessage;

    public Game getGame() {
        return game;
    }

    public int getHammers() {
        return hammers;
    }

    public int getPoints() {
        return points;
    }

    public int getWon() {
        return won;
    }

    public int getLost() {
        return lost;
    }

    public int getTie() {
        return tie;
    }

    public String getHammerRewardMessage() {
        return hammerRewardMessage;
    }
}
