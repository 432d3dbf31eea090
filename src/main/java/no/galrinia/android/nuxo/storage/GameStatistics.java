/*
 * Counts games won, lost and tied in memory; each counter starts at zero and its increment method
 * raises it by one.
 */
package no.galrinia.android.nuxo.storage;

public class GameStatistics {

    private int gamesWon = 0;
    private int gamesLost = 0;
    private int gamesTie = 0;

    public void incrementWon() {
        gamesWon++;
    }

    public void incrementLost() {
        gamesLost++;
    }

    public void incrementTie() {
        gamesTie++;
    }

    public int getGamesWon() {
        return gamesWon;
    }

    public int getGamesLost() {
        return gamesLost;
    }

    public int getGamesTie() {
        return gamesTie;
    }
}
