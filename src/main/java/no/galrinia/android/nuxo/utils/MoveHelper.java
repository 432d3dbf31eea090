package no.galrinia.android.nuxo.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.domain.Operator;
import no.galrinia.android.nuxo.domain.calculation.Equation;
import no.galrinia.android.nuxo.domain.exception.CalculationIncorrectException;
import no.galrinia.android.nuxo.domain.exception.GameEndedException;
import no.galrinia.android.nuxo.domain.exception.MoveException;
import no.galrinia.android.nuxo.domain.exception.OperatorNotSelectedException;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.MoveType;
import no.galrinia.android.nuxo.service.dto.StateType;

/**
 * The move the logged-in player is putting together in a game. A calculation starts from the
 * player's first number, takes an operator and then two board cells, the second operand and the
 * result: with first number 7, "+", a cell holding 3 and a cell holding 10, "7 + 3 = 10" is
 * solved. Only cells that keep the calculation possible are accepted.
 */
public class MoveHelper {

    private final Context context;
    private final Game game;
    private final String playerId;
    private final List<Integer> playedIndexes = new ArrayList<Integer>();
    private MoveType moveType;
    private Operator operator;

    public MoveHelper(Context context, Game game) {
        this.context = context;
        this.game = game;
        this.playerId = SharedPreferencesUtils.getString(context, R.id.sp_player_id);
    }

    public Game getGame() {
        return game;
    }

    public boolean hasGameState(StateType stateType) {
        return stateType.equals(game.getState().getType());
    }

    public MoveType getMoveType() {
        return moveType;
    }

    public void setMoveType(MoveType moveType) {
        this.moveType = moveType;
    }

    /**
     * Chooses the operator. It can be changed until the calculation is solved.
     */
    public void operator(Operator operator) {
        this.operator = operator;
    }

    public Operator getOperator() {
        return operator;
    }

    /**
     * Adds the cell at the index to the calculation. The first cell is the second operand and the
     * second cell the result; a second cell that does not solve the calculation is not kept.
     */
    public void put(int index) throws GameEndedException, OperatorNotSelectedException, MoveException, CalculationIncorrectException {
        if (game.isFinished()) {
            throw new GameEndedException();
        }
        // After a solved calculation the move is on its way to the server, and it is the
        // opponent's turn next.
        if (!game.isPlayersTurn(playerId) || isSolved()) {
            throw new MoveException(String.format(context.getString(R.string.waiting_for_format), game.getOpponentFor(playerId).getUsername()));
        }
        if (operator == null) {
            throw new OperatorNotSelectedException(context.getString(R.string.choose_an_operator_first));
        }
        if (game.getPlayedIndexes().contains(index)) {
            throw new MoveException(context.getString(R.string.number_already_taken));
        }
        if (playedIndexes.contains(index)) {
            throw new MoveException(context.getString(R.string.number_already_in_your_calculation));
        }

        playedIndexes.add(index);
        if (playedIndexes.size() == 2 && !isSolved()) {
            pop();
            throw new CalculationIncorrectException();
        }
    }

    /**
     * True when the first number, the operator and both chosen cells make a correct calculation.
     */
    public boolean isSolved() {
        if (playedIndexes.size() != 2) {
            return false;
        }
        List<Integer> numbers = Arrays.asList(getFirstNumber(),
                game.getNumber(playedIndexes.get(0)),
                game.getNumber(playedIndexes.get(1)));
        return Equation.isSolved(operator, numbers);
    }

    /**
     * The cells chosen in this move, in the order they were chosen.
     */
    public List<Integer> getPlayedIndexes() {
        return playedIndexes;
    }

    /**
     * Removes the last chosen cell and returns its index, or null when no cell is chosen.
     */
    public Integer pop() {
        if (playedIndexes.isEmpty()) {
            return null;
        }
        return playedIndexes.remove(playedIndexes.size() - 1);
    }

    /**
     * True once an operator or a cell has been chosen.
     */
    public boolean isInProgress() {
        return operator != null || !playedIndexes.isEmpty();
    }

    /**
     * The calculation so far: "7" before an operator is chosen, then "7 + ", "7 + 3 = " and
     * "7 + 3 = 10".
     */
    public String toCalculationString() {
        StringBuilder calculation = new StringBuilder();
        calculation.append(getFirstNumber());
        if (operator != null) {
            calculation.append(" ").append(operator.getSign()).append(" ");
        }
        if (playedIndexes.size() > 0) {
            calculation.append(game.getNumber(playedIndexes.get(0))).append(" = ");
        }
        if (playedIndexes.size() > 1) {
            calculation.append(game.getNumber(playedIndexes.get(1)));
        }
        return calculation.toString();
    }

    private Integer getFirstNumber() {
        return game.getFirstNumberFor(playerId);
    }
}
