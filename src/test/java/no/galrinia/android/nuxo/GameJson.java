package no.galrinia.android.nuxo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import no.galrinia.android.nuxo.service.adapter.FeedbackAdapter;
import no.galrinia.android.nuxo.service.adapter.MessageAdapter;
import no.galrinia.android.nuxo.service.adapter.MoveAdapter;
import no.galrinia.android.nuxo.service.adapter.StateAdapter;
import no.galrinia.android.nuxo.service.dto.Feedback;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Message;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.State;

/**
 * Games as the server sends them, read with the Gson that NuxoApplication.onCreate builds (it has
 * no getter, so the same builder is repeated here). Game g1: p1 (Ann) against p2 (Bob), board
 * 0, 2, 4, ... 48 (cell i holds 2i), first number 6.
 */
public final class GameJson {
    public static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(Move.class, new MoveAdapter(null))
            .registerTypeAdapter(State.class, new StateAdapter())
            .registerTypeAdapter(Message.class, new MessageAdapter())
            .registerTypeAdapter(Feedback.class, new FeedbackAdapter())
            .create();

    private GameJson() {
    }

    /** state: "ACTIVE p1" (p1 to play), "WINNER p2", "TIE"; moves: "p1 CALCULATED 2 5", "p2 HAMMER 2", "p1 PASS". */
    public static Game game(String state, String... moves) {
        return GSON.fromJson(json(state, 0, moves), Game.class);
    }

    /** The game's JSON with that many chat messages, one a minute, alternately from p1 and p2. */
    public static String json(String state, int messages, String... moves) {
        String[] s = state.split(" ");
        StringBuilder json = new StringBuilder("{id:'g1',gameType:'ADDITION_SUBTRACTION',forcedFirstNumber:6,")
                .append("player1:{id:'p1',username:'Ann'},player2:{id:'p2',username:'Bob'},state:{type:'")
                .append(s[0]).append(s.length > 1 ? "',playerId:'" + s[1] : "").append("'},numbers:[");
        for (int i = 0; i < 25; i++) {
            json.append(i == 0 ? "" : ",").append(2 * i);
        }
        json.append("],moves:[");
        for (int i = 0; i < moves.length; i++) {
            String[] m = moves[i].split(" ");
            json.append(i == 0 ? "" : ",").append("{playerId:'").append(m[0]).append("',type:'").append(m[1]).append("'")
                    .append(m[1].equals("HAMMER") ? ",index:" + m[2] : "")
                    .append(m[1].equals("CALCULATED") ? ",indexes:['" + m[2] + "','" + m[3] + "']" : "").append("}");
        }
        json.append("],messages:[");
        for (int i = 0; i < messages; i++) {
            json.append(i == 0 ? "" : ",").append(String.format("{senderId:'p%d',text:'m%d',time:'2015-03-01T10:%02d:00.000Z'}", 1 + i % 2, i, i));
        }
        return json.append("]}").toString();
    }
}
