/*
 * Gson deserializer that turns a JSON object with "senderId", "text" and "time" into a Message. It
 * wraps the sender id in a new Player and keeps the time as the raw string, which Message parses
 * later when ordering.
 */
package no.galrinia.android.nuxo.service.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.galrinia.android.nuxo.service.dto.Message;
import no.galrinia.android.nuxo.service.dto.Player;

public class MessageAdapter implements JsonDeserializer<Message> {

	@Override
	public Message deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = jsonElement.getAsJsonObject();

		JsonElement senderIdElement = jsonObject.get("senderId");
        JsonElement textElement = jsonObject.get("text");
        JsonElement timeElement = jsonObject.get("time");

        // If any of the three members is absent, its element is null and getAsString fails.
        return new Message(textElement.getAsString(), new Player(senderIdElement.getAsString()), timeElement.getAsString());
	}


}
