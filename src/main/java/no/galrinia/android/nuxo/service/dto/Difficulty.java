/*
 * The three difficulty levels a game can carry in Game.difficulty.
 */
package no.galrinia.android.nuxo.service.dto;

public enum Difficulty {

    EASY,
    MEDIUM,
    HARD
    
}
