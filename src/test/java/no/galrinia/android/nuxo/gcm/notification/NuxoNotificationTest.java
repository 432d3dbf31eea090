/*
 * Checks how NuxoNotification.from turns a push bundle's notification_type and game_id extras into
 * a notification class. It also checks how getTag and getIdFromTag give each game one slot for
 * messages and one slot for every other event. The from helper builds the bundle that each case
 * uses.
 */
package no.galrinia.android.nuxo.gcm.notification;

import android.os.Bundle;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import no.galrinia.android.nuxo.NuxoTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

/** A push message's extras pick the notification; its tag and id decide which one it replaces. */
public class NuxoNotificationTest extends NuxoTestCase {

    /**
     * Both extras are always put, even when null, so the null-type row still sends a bundle that
     * has a game id.
     */
    private NuxoNotification from(String type, String gameId) {
        Bundle extras = new Bundle();
        extras.putString("notification_type", type);
        extras.putString("game_id", gameId);
        return NuxoNotification.from(extras, app());
    }

    @Test
    public void eachTypeGetsItsNotification() {
        // A LinkedHashMap takes the null key and keeps the rows in the order written; unknown and
        // null types must both fall back to UnknownNotification.
        Map<String, Class<?>> types = new LinkedHashMap<>();
        types.put("game_finished", GameFinishedNotification.class);
        types.put("game_will_expire", GameWillExpireNotification.class);
        types.put("game_did_expire", GameDidExpireNotification.class);
        types.put("game_updated", GameUpdatedNuxoNotification.class);
        types.put("game_created", GameCreatedNotification.class);
        types.put("game_accepted", GameAcceptedNotification.class);
        types.put("game_declined", GameDeclinedNotification.class);
        types.put("new_message", NewMessageNotification.class);
        types.put("game_exploded", UnknownNotification.class);
        types.put(null, UnknownNotification.class);
        for (Map.Entry<String, Class<?>> type : types.entrySet()) {
            NuxoNotification notification = from(type.getKey(), "g1");
            assertEquals(type.getValue(), notification.getClass());
        }
        // The game id from the extras is carried onto the notification.
        assertEquals("g1", from("new_message", "g1").getGameId());

        // An empty bundle and a null bundle both give UnknownNotification instead of throwing.
        assertEquals(UnknownNotification.class, NuxoNotification.from(new Bundle(), app()).getClass());
        assertEquals(UnknownNotification.class, NuxoNotification.from(null, app()).getClass());
        // A game type with an empty game id must throw IllegalArgumentException; fail only runs if
        // from returns normally.
        try {
            from("game_updated", "");
            fail("a game notification needs its game");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void messagesAndOtherEventsOfAGameHaveOneSlotEach() {
        // A message gets the game tag plus its type as a suffix; the NEW_MESSAGE row shows that
        // the message check ignores case while the suffix keeps the case it was given.
        String message = NuxoNotification.getTag(app(), "g1", "new_message");
        assertEquals("no.galrinia.android.nuxo.g1.new_message", message);
        assertEquals("no.galrinia.android.nuxo.g1.NEW_MESSAGE", NuxoNotification.getTag(app(), "g1", "NEW_MESSAGE"));
        // Any other type, and a null type, share the bare game tag, so a later event replaces the
        // earlier one.
        assertEquals("no.galrinia.android.nuxo.g1", NuxoNotification.getTag(app(), "g1", "game_updated"));
        assertEquals("no.galrinia.android.nuxo.g1", NuxoNotification.getTag(app(), "g1", null));

        // Pins the id derived from a fixed tag, so any change to the derivation shows up here.
        assertEquals(9832, NuxoNotification.getIdFromTag("ab"));
        // The message tag and the bare game tag must map to different ids, so the two slots never
        // overwrite each other.
        assertNotEquals(NuxoNotification.getIdFromTag(message), NuxoNotification.getIdFromTag("no.galrinia.android.nuxo.g1"));
    }
}
