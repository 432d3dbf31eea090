/*
 * Reads and writes moves, states, messages and feedback through the shared GSON instance from
 * GameJson, checking the adapters registered on it. A move is read by its type field into one
 * subclass per type. Its player can come from a nested player object or from a flat playerId. On
 * write the player is flattened to playerId and cell indexes become strings. States follow the
 * same player rules, and a null player is left out when written.
 */
package no.galrinia.android.nuxo.service.adapter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.galrinia.android.nuxo.domain.Operator;
import no.galrinia.android.nuxo.service.dto.Feedback;
import no.galrinia.android.nuxo.service.dto.GameAcceptedMove;
import no.galrinia.android.nuxo.service.dto.GameDeclinedMove;
import no.galrinia.android.nuxo.service.dto.Message;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.State;
import no.galrinia.android.nuxo.service.dto.StateType;
import no.galrinia.android.nuxo.service.dto.move.CalculatedMove;
import no.galrinia.android.nuxo.service.dto.move.GiveUpMove;
import no.galrinia.android.nuxo.service.dto.move.HammerMove;
import no.galrinia.android.nuxo.service.dto.move.InitiatedMove;
import no.galrinia.android.nuxo.service.dto.move.PassMove;
import no.galrinia.android.nuxo.service.dto.Player;

import static no.galrinia.android.nuxo.GameJson.GSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The JSON adapters registered on the app's Gson. */
public class AdaptersTest {

    @Test
    public void movesAreReadAsTheClassOfTheirTypeWithTheirPlayer() {
        // Gson accepts this lenient JSON with single quotes and unquoted names; the PASS row
        // carries only the nested form, and the CALCULATED row carries both with different ids.
        List<Move> moves = GSON.fromJson("[{type:'INITIATED',playerId:'p1'},{type:'GAME_ACCEPTED',playerId:'p2'},"
                + "{type:'GAME_DECLINED',playerId:'p2'},{type:'CALCULATED',playerId:'p1',player:{id:'p2'},indexes:['3','10']},"
                + "{type:'PASS',player:{id:'p2',username:'Bob'}},{type:'GIVE_UP',playerId:'p1'},{type:'HAMMER',playerId:'p1',index:4}]",
                new TypeToken<List<Move>>() { }.getType());

        // Class and player id are gathered per move, so one list comparison checks the whole
        // order.
        List<Class<?>> classes = new ArrayList<>();
        List<String> players = new ArrayList<>();
        for (Move move : moves) {
            classes.add(move.getClass());
            players.add(move.getPlayer().getId());
        }
        assertEquals(Arrays.<Class<?>>asList(InitiatedMove.class, GameAcceptedMove.class, GameDeclinedMove.class,
                CalculatedMove.class, PassMove.class, GiveUpMove.class, HammerMove.class), classes);
        // The nested player wins over the flat playerId.
        assertEquals(Arrays.asList("p1", "p2", "p2", "p2", "p2", "p1", "p1"), players);
        // Indexes sent as the strings '3' and '10' are read back as the integers 3 and 10.
        assertEquals(Arrays.asList(3, 10), ((CalculatedMove) moves.get(3)).getIndexes());
        assertEquals(4, (int) ((HammerMove) moves.get(6)).getIndex());
    }

    @Test
    public void movesAreWrittenWithPlayerIdAndIndexesAsStrings() {
        CalculatedMove calculated = new CalculatedMove(Operator.ADDITION, Arrays.asList(3, 10));
        calculated.setPlayerId("p1");
        // Serialising as Move.class makes Gson use the adapter for Move instead of plain
        // reflection on CalculatedMove.
        JsonObject json = GSON.toJsonTree(calculated, Move.class).getAsJsonObject();
        assertEquals("p1", json.get("playerId").getAsString());
        assertEquals("CALCULATED", json.get("type").getAsString());
        // The integers 3 and 10 go out as the strings "3" and "10".
        assertEquals("[\"3\",\"10\"]", json.get("indexes").toString());

        HammerMove hammer = new HammerMove(4);
        hammer.setPlayerId("p2");
        // The whole tree is compared as a string, so field order matters: playerId, type, time,
        // then index, which stays a number. Time is read from the move so the expected text
        // matches whatever time it holds.
        assertEquals("{\"playerId\":\"p2\",\"type\":\"HAMMER\",\"time\":\"" + hammer.getTimeAsString() + "\",\"index\":4}",
                GSON.toJsonTree(hammer, Move.class).toString());
    }

    @Test
    public void statesAreReadWithEitherPlayerFormAndWrittenFlat() {
        // Both player forms are present, and the nested id p2 is the one kept.
        State state = GSON.fromJson("{type:'WINNER',playerId:'p1',player:{id:'p2'}}", State.class);
        assertEquals(StateType.WINNER, state.getType());
        assertEquals("p2", state.getPlayer().getId());
        // A state with neither form has a null player.
        assertNull(GSON.fromJson("{type:'TIE'}", State.class).getPlayer());

        // Written flat: the player becomes playerId, ahead of type.
        assertEquals("{\"playerId\":\"p1\",\"type\":\"ACTIVE\"}",
                GSON.toJsonTree(new State(new Player("p1"), StateType.ACTIVE), State.class).toString());
        // A null player leaves no playerId key at all.
        assertEquals("{\"type\":\"TIE\"}", GSON.toJsonTree(new State(null, StateType.TIE), State.class).toString());
    }

    @Test
    public void messagesAndFeedbackAreReadAndMessagesOrderByTime() {
        // The first two rows differ by one millisecond, so ordering has to compare below whole
        // seconds.
        List<Message> messages = GSON.fromJson("[{senderId:'p2',text:'later',time:'2015-03-01T10:00:00.000Z'},"
                + "{senderId:'p1',text:'sooner',time:'2015-03-01T09:59:59.999Z'},"
                + "{senderId:'p2',text:'latest',time:'2015-03-02T08:00:00.000Z'}]", new TypeToken<List<Message>>() { }.getType());
        // senderId is read into a sender Player.
        assertEquals("p2", messages.get(0).getSender().getId());
        // Messages sort by time, not by list order or sender.
        Collections.sort(messages);
        assertEquals("sooner later latest", messages.get(0).getText() + " " + messages.get(1).getText() + " "
                + messages.get(2).getText());
        // Equality covers text, sender and time; changing only the sender breaks it, as the next
        // line checks.
        assertEquals(messages.get(1), new Message("later", new Player("p2"), "2015-03-01T10:00:00.000Z"));
        assertFalse(messages.get(1).equals(new Message("later", new Player("p1"), "2015-03-01T10:00:00.000Z")));

        // Feedback reads its playerId and text straight from the JSON.
        Feedback feedback = GSON.fromJson("{id:'f1',playerId:'p1',text:'Nice game'}", Feedback.class);
        assertEquals("p1 Nice game", feedback.getPlayerId() + " " + feedback.getText());
    }
}
