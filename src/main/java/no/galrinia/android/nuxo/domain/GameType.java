/*
 * Lists the two arithmetic pairings a game can be played with.
 */
package no.galrinia.android.nuxo.domain;

import java.io.Serializable;

public enum GameType implements Serializable {
    ADDITION_SUBTRACTION, MULTIPLICATION_DIVISION
}
