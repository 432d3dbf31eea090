/*
 * Gson deserializer that builds a Feedback from a JSON object's "text" and "playerId" members,
 * passing them in the order Feedback(text, playerId) expects.
 */
package no.galrinia.android.nuxo.service.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.galrinia.android.nuxo.service.dto.Feedback;

public class FeedbackAdapter implements JsonDeserializer<Feedback> {

	@Override
	public Feedback deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = jsonElement.getAsJsonObject();

		// A missing member makes get return null, so the getAsString calls below then throw.
		JsonElement senderIdElement = jsonObject.get("playerId");
        JsonElement textElement = jsonObject.get("text");

        return new Feedback(textElement.getAsString(), senderIdElement.getAsString());
	}


}
