package no.galrinia.android.nuxo.service.dto;

import java.io.Serializable;

/**
 * A player's row in a ranking list: the position in it, the points and the page of the list the
 * row belongs to.
 */
public class PlayerRanking extends Player implements Serializable {

    private int position;

    private double points;

    private int page;

    public int getPosition() {
        return position;
    }

    public double getPoints() {
        return points;
    }

    public int getPage() {
        return page;
    }
}
