/*
 * A move of type CALCULATED that pairs an operator with a list of indexes and describes itself as
 * an equation taken from the moving player's last play.
 */
package no.galrinia.android.nuxo.service.dto.move;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.domain.Operator;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.MoveType;

public class CalculatedMove extends Move implements Serializable {

    private Operator operator;
    private List<Integer> indexes = new ArrayList<>();

    /**
     * The indexes are added into this move's own list, so later changes to the caller's list do
     * not reach it; a null list leaves it empty.
     */
    public CalculatedMove(Operator operator, List<Integer> indexes) {
        setType(MoveType.CALCULATED);
        this.operator = operator;
        if (indexes != null) {
            this.indexes.addAll(indexes);
        }
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }


    @Override
    public String toString(Context context, Game game) {
        // The last three entries of the last play are read as operand, operand and result: [4, 7,
        // 3, 10] with a plus sign gives "7 + 3 = 10". A play with fewer than three entries makes
        // get throw.
        List<Integer> lastPlay = game.getLastPlayBy(getPlayer().getId());
        Integer operand1 = lastPlay.get(lastPlay.size()-3);
        Integer operand2 = lastPlay.get(lastPlay.size()-2);
        Integer result = lastPlay.get(lastPlay.size()-1);
        return String.format("%s %s %s = %s", operand1, operator.getSign(), operand2, result);
    }


    public void setType(MoveType type) {
        this.type = type;
    }

    public MoveType getType() {
        return type;
    }

    /**
     * Unlike the constructor, this keeps the given list itself, and getIndexes hands out the
     * stored list.
     */
    public void setIndexes(List<Integer> indexes) {
        this.indexes = indexes;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }
}
