/*
 * Two-way Gson adapter for State. Deserializing takes the player from a top-level "playerId" and
 * then lets a nested "player.id" override it. It maps the "type" string to a StateType.
 * Serializing writes "playerId" only when the state has a player, plus the type name.
 */
package no.galrinia.android.nuxo.service.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import no.galrinia.android.nuxo.service.dto.State;
import no.galrinia.android.nuxo.service.dto.StateType;

public class StateAdapter implements JsonDeserializer<State>, JsonSerializer<State> {

	@Override
	public State deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
			throws JsonParseException {

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        
        JsonElement playerIdElement = jsonObject.get("playerId");
        JsonElement typeElement = jsonObject.get("type");

        State state = new State();
        
        // When neither id source is present, the state's player stays null, which serialize then
        // handles by omitting playerId.
        if(playerIdElement != null) {
            state.setPlayerId(playerIdElement.getAsString());
        }
        
        JsonObject playerObject = jsonObject.getAsJsonObject("player");
        if(playerObject != null) {
            JsonElement idElement = playerObject.get("id");
            if(idElement != null) {
                state.setPlayerId(idElement.getAsString());
            }	
        }

        // The type is required: a missing "type" or an unknown name throws.
        state.setType(StateType.valueOf(typeElement.getAsString()));

        return state;
	}

	@Override
	public JsonElement serialize(State src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject result = new JsonObject();
        
		if(src.getPlayer() != null) {
			result.addProperty("playerId", src.getPlayer().getId());
		}
		
		result.addProperty("type", src.getType().name());

		return result;
	}


}
