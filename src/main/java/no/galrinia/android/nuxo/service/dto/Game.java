/*
 * Client-side model of one game: its state, two players, move history, messages and board numbers.
 * Most queries derive from the move list. Played indexes come from CALCULATED moves, and an index
 * hammered exactly twice by HAMMER moves counts as destroyed. Turn and win checks read the State's
 * player. Many methods assume that moves is non-empty and that the state and both players are set.
 */
package no.galrinia.android.nuxo.service.dto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.galrinia.android.nuxo.domain.GameType;
import no.galrinia.android.nuxo.service.dto.move.CalculatedMove;
import no.galrinia.android.nuxo.service.dto.move.HammerMove;

import org.apache.commons.collections.bag.HashBag;
import org.joda.time.DateTime;

public class Game {
    
	protected String id;
	
    protected State state;

    protected Player player1;

    protected Player player2;

    protected Difficulty difficulty;

    protected GameType gameType;
    
    protected List<Move> moves;

    protected List<Message> messages;

    protected List<Integer> numbers;
    
    protected Integer forcedFirstNumber;
    
    protected List<Integer> winnerIndexes;

    /**
     * Kept on the client and not derived from messages; only the add and set methods change it.
     */
    private int numUnreadMessages = 0;

    public String getId() {
		return id;
	}

    /**
     * Only ACTIVE and PENDING_APPROVAL count as unfinished, so DECLINED, TIE and WINNER are all
     * finished.
     */
    public boolean isFinished() {
        return !(StateType.ACTIVE.equals(state.getType()) || StateType.PENDING_APPROVAL.equals(state.getType()));
    }

    public boolean isPendingApproval() {
        return StateType.PENDING_APPROVAL.equals(getState().getType());
    }

    public State getState() {
        return this.state;
    }

    /**
     * Otherwise, the state must be WINNER and its player's id must match, ignoring case.
     */
    public boolean isWinner(String currentPlayerId) {
        if (StateType.DECLINED.equals(state.getType())) {
            return false;
        }
        return StateType.WINNER.equals(state.getType()) && state.getPlayer().getId().equalsIgnoreCase(currentPlayerId);
    }

    /**
     * Any id other than player1's returns player2, including unknown ids; getOpponentFor mirrors
     * this with player1.
     */
    public Player getPlayerWithId(String playerId) {
        return player1.getId().equals(playerId) ? player1 : player2;
    }

    public Player getOpponentFor(String currentPlayerId) {
        return player1.getId().equals(currentPlayerId) ? player2 : player1;
    }

    /**
     * Uses the time of the newest move; an empty move list throws IndexOutOfBoundsException.
     */
    public DateTime getLastUpdated() {
        // TODO Ability to detect a game that has never been played
        return moves.get(moves.size() - 1).getTime();
    }

    /**
     * A finished game is nobody's turn; otherwise, it is the turn of the player held by the state.
     */
    public boolean isPlayersTurn(String currentPlayerId) {

        if (isFinished()) {
            return false;
        } else {
            return currentPlayerId.equals(getState().getPlayer().getId());
        }
    }

    /**
     * Plain negation, so this is also true for a finished game.
     */
    public boolean isOpponentsTurn(String currentPlayerId) {
        return isPlayersTurn(currentPlayerId) == false;
    }

    /**
     * Returns all indexes that have been played, except those that have been destroyed.
     */
    public List<Integer> getPlayedIndexes() {

        // Example: moves [1,2] then [5], with index 2 hammered twice, collect [1,2,5], and
        // removeAll drops every copy of 2, giving [1,5].
        List<Integer> list = new ArrayList<Integer>();

        for(Move move : moves) {
            if(MoveType.CALCULATED.equals(move.getType())) {
                list.addAll(((CalculatedMove) move).getIndexes());
            }
        }

        // remove all destroyed indexes
        list.removeAll(getHammeredWithFrequency(2));

        return list;
    }
    
    /**
     * Unlike getPlayedIndexes, this keeps destroyed indexes.
     */
    public List<Integer> getPlayedIndexesBy(String playerId) {
        List<Integer> list = new ArrayList<Integer>();

        for (Move move : moves) {
            if(MoveType.CALCULATED.equals(move.getType()) && move.getPlayer().getId().equals(playerId)) {
                list.addAll(((CalculatedMove) move).getIndexes());
            }
        }

        return list;
    }

    public Integer getNumber(Integer index) {
        return numbers.get(index);
    }

    /**
     * Returns the board number at the last index of the player's latest calculated move, so a last
     * move of [4,9] gives numbers.get(9). With no such move, it returns forcedFirstNumber.
     */
    public Integer getFirstNumberFor(String currentPlayerId) {

        CalculatedMove lastMove = getLastCalculatedMovePlayedBy(currentPlayerId);
        
        return lastMove == null ? forcedFirstNumber : numbers.get(lastMove.getIndexes().get(lastMove.getIndexes().size() - 1));
    }

    /**
     * Returns the board numbers at the player's last three played indexes. With only two,
     * forcedFirstNumber fills the first slot. With fewer than two, size() - 2 goes negative and
     * get throws.
     */
    public List<Integer> getLastPlayBy(String currentPlayerId) {

        List<Integer> plays = new ArrayList<Integer>();

        List<Integer> indexes = getPlayedIndexesBy(currentPlayerId);
        if(indexes.size() > 2) {
            plays.add((getNumber(indexes.get(indexes.size() - 3))));
            plays.add((getNumber(indexes.get(indexes.size() - 2))));
            plays.add((getNumber(indexes.get(indexes.size() - 1))));
        } else {
            plays.add(forcedFirstNumber);
            plays.add(getNumber(indexes.get(indexes.size() - 2)));
            plays.add(getNumber(indexes.get(indexes.size() - 1)));
        }

        return plays;
    }

    /**
     * Scans forward and keeps overwriting, so the latest matching move wins; the result is null
     * when there is none.
     */
    private CalculatedMove getLastCalculatedMovePlayedBy(String currentPlayerId) {
        CalculatedMove lastMove = null;

        for (Move move : moves) {
            if(MoveType.CALCULATED.equals(move.getType())) {
                if (move.getPlayer().getId().equals(currentPlayerId)) {
                    lastMove = (CalculatedMove) move;
                }
            }
        }

        return lastMove;
    }
    
    public GameType getGameType() {
        return gameType;
    }

    /**
     * Searches backwards from the newest move and returns null if the player has made no moves.
     */
    public Move getLastMoveBy(String currentPlayerId) {
        for (int i = moves.size() - 1; i >= 0; i--) {
            Move move = moves.get(i);

            if(move.getPlayer().getId().equals(currentPlayerId)) {
                return move;
            }
        }

        return null;        
    }
    
    public Move getLastMove() {
        return moves.get(moves.size() - 1);
    }
    
    /**
     * Throws NullPointerException when the player has no moves, because getLastMoveBy then returns
     * null.
     */
    public boolean lastMoveWasHammerMoveBy(String playerId) {
        return MoveType.HAMMER.equals(getLastMoveBy(playerId).getType());
    }
    
    /**
     * Copies the indexes of the latest calculated move by either player; the list is empty when no
     * move is calculated.
     */
    public List<Integer> getIndexesFromLastCalculatedMove() {
        CalculatedMove lastMove = null;
        List<Integer> list = new ArrayList<Integer>();
        
        for (Move move : moves) {
            if(MoveType.CALCULATED.equals(move.getType())) {
                lastMove = (CalculatedMove) move;
            }
        }
        
        if(lastMove != null) {
            list.addAll(lastMove.getIndexes());
        }
        
        return list;
    }
    
    public List<Integer> getNumbers() {
        return numbers;
    }

    /**
     * Counts only this player's hammers, so two hits on one index split between players do not
     * count.
     */
    public boolean playerHasDestroyedOnePiece(String playerId) {
        List<Integer> hammeredWithFrequency = getHammeredWithFrequencyBy(playerId, 2);
        return hammeredWithFrequency.size() > 0;
    }

    /**
     * Returns a list of indexes that has been smashed with a hammer move
     * exactly {@code frequency} times.
     *
     * @param frequency the frequency at which the number was hammered
     */
    public List<Integer> getHammeredWithFrequency(int frequency) {
        return getFrequentIndexes(getAllHammeredIndexes(), frequency);
    }

    public List<Integer> getHammeredWithFrequencyBy(String playerId, int frequency) {
        return getFrequentIndexes(getAllHammeredIndexesBy(playerId), frequency);
    }

    private List<Integer> getAllHammeredIndexes() {
        List<Integer> hammeredIndexes = new ArrayList<Integer>();

        for(Move move : moves) {
            if(MoveType.HAMMER.equals(move.getType())) {
                hammeredIndexes.add(((HammerMove) move).getIndex());
            }
        }
        
        return hammeredIndexes;
    }

    private List<Integer> getAllHammeredIndexesBy(String playerId) {
        List<Integer> hammeredIndexes = new ArrayList<Integer>();

        for(Move move : moves) {
            if(MoveType.HAMMER.equals(move.getType()) && move.getPlayer().getId().equals(playerId)) {
                hammeredIndexes.add(((HammerMove) move).getIndex());
            }
        }

        return hammeredIndexes;
    }

    /**
     * A HashBag counts each index, and the Set drops repeats. For example, [3,3,7] with frequency
     * 2 gives [3]. The result follows HashSet order, not move order.
     */
    private List<Integer> getFrequentIndexes(List<Integer> hammers, int frequency) {
        HashBag bag = new HashBag(hammers);
        
        Set<Integer> dust = new HashSet<Integer>();
        
        for (Integer hammer : hammers) {
            if(bag.getCount(hammer) == frequency) {
                dust.add(hammer);
            }
        }

        return new ArrayList<Integer>(dust);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public boolean hasUnreadMessages() {
        return numUnreadMessages > 0;
    }

    public int getNumUnreadMessages() {
        return numUnreadMessages;
    }

    /**
     * Adds to the current count instead of replacing it; a negative argument lowers it.
     */
    public void addNumUnreadMessages(int numUnreadMessages) {
        this.numUnreadMessages += numUnreadMessages;
    }


    public void setNumUnreadMessages(int numUnreadMessages) {
        this.numUnreadMessages = numUnreadMessages;
    }
    

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public boolean isDeclined() {
        return state.getType().equals(StateType.DECLINED);
    }

	public List<Integer> getWinnerIndexes() {
		return winnerIndexes;
	}
    
}
