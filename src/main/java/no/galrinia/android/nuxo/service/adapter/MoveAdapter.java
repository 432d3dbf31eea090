/*
 * Two-way Gson adapter for the Move hierarchy. Deserializing reads the "type" member, maps it to a
 * MoveType and hands the whole element back to the context as the matching concrete class. It then
 * sets the player id from a top-level "playerId" or a nested "player.id". Serializing writes
 * playerId, type and time for every move and adds only the move-specific data: an "indexes" array
 * for calculated moves and a single "index" for hammer moves.
 */
package no.galrinia.android.nuxo.service.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import no.galrinia.android.nuxo.service.dto.GameAcceptedMove;
import no.galrinia.android.nuxo.service.dto.GameDeclinedMove;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.MoveType;
import no.galrinia.android.nuxo.service.dto.move.CalculatedMove;
import no.galrinia.android.nuxo.service.dto.move.GiveUpMove;
import no.galrinia.android.nuxo.service.dto.move.HammerMove;
import no.galrinia.android.nuxo.service.dto.move.InitiatedMove;
import no.galrinia.android.nuxo.service.dto.move.PassMove;

public class MoveAdapter implements JsonDeserializer<Move>, JsonSerializer<Move> {
	
	private final Gson gson;
	
	public MoveAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override  
	public Move deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = jsonElement.getAsJsonObject();

        // get the move type so that you know which class to map to
		JsonElement typeElement = jsonObject.get("type");
        String typeName = typeElement.getAsString();
        // valueOf throws IllegalArgumentException for a name that is not a MoveType constant, and
        // a missing "type" leaves typeElement null.
        MoveType moveType = MoveType.valueOf(typeName);
        
        // this is the main parsing step, you've determined which class
        // you need to map to, now use context.deserielize
        Move move = null;
        
        
        switch (moveType) {
        case CALCULATED:
        	move = context.deserialize(jsonElement, CalculatedMove.class);
        	break;
		case PASS:
			move = context.deserialize(jsonElement, PassMove.class);
        	break;
		case GIVE_UP:
			move = context.deserialize(jsonElement, GiveUpMove.class);
        	break;
		case HAMMER:
			move = context.deserialize(jsonElement, HammerMove.class);
        	break;
		case INITIATED:
			move = context.deserialize(jsonElement, InitiatedMove.class);
        	break;
		case GAME_ACCEPTED:
			move = context.deserialize(jsonElement, GameAcceptedMove.class);
        	break;
		case GAME_DECLINED:
			move = context.deserialize(jsonElement, GameDeclinedMove.class);
			break;
		}
        
        // Every MoveType constant has a case above, so this only catches the context itself
        // returning null.
        if(move == null) {
        	throw new NullPointerException("Could not find correct mapping for movetype '" + moveType + "'");
        }

        // The top-level "playerId" is applied first. A nested "player" object overrides it, so a
        // payload with both ends up with player.id.
        JsonElement playerIdElement = jsonObject.get("playerId");
        if(playerIdElement != null) {
            move.setPlayerId(playerIdElement.getAsString());
        }

        // A "player" object without "id" makes idElement null, and getAsString then throws.
        JsonObject playerObject = jsonObject.getAsJsonObject("player");
        if(playerObject != null) {
            JsonElement idElement = playerObject.get("id");
            move.setPlayerId(idElement.getAsString());
        }

        return move;
	}

	@Override
	public JsonElement serialize(Move src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject result = new JsonObject();
		// Assumes the move has a player; a null getPlayer() throws here.
		result.addProperty("playerId", src.getPlayer().getId());
		result.addProperty("type", src.getType().name());
        result.addProperty("time", src.getTimeAsString());
		
        // These types carry no payload beyond the three common properties.
        switch (src.getType()) {
         
        case PASS:
			break;
        case GAME_ACCEPTED:
            break;
        case GAME_DECLINED:
            break;
        case INITIATED:
            break;
        case GIVE_UP:
            break;
        
        case CALCULATED:
			// Indexes are written as string primitives, so [3, 7] becomes ["3","7"], while the
			// hammer index below is written as a number.
			JsonArray value = new JsonArray();
        	for (Integer index : ((CalculatedMove) src).getIndexes()) {
				value.add(new JsonPrimitive(Integer.toString(index)));
			}
        	
            result.add("indexes", value);
            break;
        case HAMMER:
            result.addProperty("index", ((HammerMove) src).getIndex());
			break;
		}

		return result;
	}

}
