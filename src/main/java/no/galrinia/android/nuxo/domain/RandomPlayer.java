/*
 * A Player subtype that adds no fields or methods.
 */
package no.galrinia.android.nuxo.domain;

import java.io.Serializable;

import no.galrinia.android.nuxo.service.dto.Player;

public class RandomPlayer extends Player implements Serializable{
}
