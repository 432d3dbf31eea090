/*
 * Serializable request holding an opponent id, difficulty and game type as plain strings; they are
 * set only by the constructor and have no getters.
 */
package no.galrinia.android.nuxo.service.dto;

import java.io.Serializable;

public class GameRequest implements Serializable {

    private String opponentId; 
    
    private String difficulty;
    
    private String gameType;

    public GameRequest(String opponentId, String difficulty, String gameType) {
        this.opponentId = opponentId;
        this.difficulty = difficulty;
        this.gameType = gameType;
    }
}
