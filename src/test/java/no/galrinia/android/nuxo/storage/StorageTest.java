/*
 * Feeds games built by GameJson.json into GameCache and reads them back, then reloads the cache
 * from storage to see what a restart keeps. The unread count is how much a game's message count
 * has grown since the cache last saw it, and a reset clears it. The second case adds, removes and
 * replaces rows of PlayerDatabase.
 */
package no.galrinia.android.nuxo.storage;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static no.galrinia.android.nuxo.GameJson.GSON;
import static no.galrinia.android.nuxo.GameJson.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The games cache with its unread messages, and the friend table. */
public class StorageTest extends NuxoTestCase {

    private void update(int messages) {
        // Caches game g1 as ACTIVE, with the given number of messages and one move.
        GameCache.updateCacheWith(Arrays.asList(GSON.fromJson(json("ACTIVE p1", messages, "p1 CALCULATED 2 5"), Game.class)));
    }

    @Test
    public void messagesThatArriveWithAGameAreUnreadAndKeptOverARestart() throws Exception {
        // The first time g1 arrives, its 2 messages count as read.
        update(2);
        assertEquals(0, GameCache.getGame("g1").getNumUnreadMessages());
        update(5);
        update(6);
        // Going to 5 and then 6 messages adds 3 and then 1 new ones, for 4 unread.
        assertEquals(4, GameCache.getGame("g1").getNumUnreadMessages());
        update(6);
        // The same count again adds nothing.
        assertEquals(4, GameCache.getGame("g1").getNumUnreadMessages());

        // Clearing the private singleton and then calling init rebuilds the cache from storage, as
        // after a restart.
        Field instance = GameCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameCache.init(app(), GSON);
        Game stored = GameCache.getGame("g1");
        assertEquals(4, stored.getNumUnreadMessages());
        assertEquals(Arrays.asList(2, 5), stored.getPlayedIndexes());
        assertEquals("p1", stored.getLastMove().getPlayer().getId());
        // The current player id is set so the cache can tell that p2 is the other player.
        SharedPreferencesUtils.updateSetting(app(), R.id.sp_player_id, "p1");
        // All 6 messages of g1 are kept for the game against p2.
        assertEquals(6, GameCache.getAllCachedMessagesWith(new Player("p2")).size());

        // resetCacheWith replaces the cache, and the game it brings starts with nothing unread.
        GameCache.resetCacheWith(Arrays.asList(GSON.fromJson(json("ACTIVE p1", 8), Game.class)));
        assertFalse(GameCache.getGame("g1").hasUnreadMessages());
    }

    @Test
    public void friendsAreKeptOnceEach() {
        // A second add for p2 keeps the first name and image, and an empty id is not stored, which
        // leaves 2 friends.
        PlayerDatabase.addFriend("p2", "Bob", "bob.png");
        PlayerDatabase.addFriend("p2", "Bobby", null);
        PlayerDatabase.addFriend("", "Nobody", null);
        PlayerDatabase.addFriend("p3", "Cid", null);
        Map<String, Player> friends = PlayerDatabase.getAllFriends();
        assertEquals(2, friends.size());
        assertEquals("Bob bob.png", friends.get("p2").getUsername() + " " + friends.get("p2").getImageUrl());

        PlayerDatabase.removeFriend("p2");
        assertFalse(PlayerDatabase.isFriendsWith("p2"));
        assertTrue(PlayerDatabase.isFriendsWith("p3"));

        // updateWith replaces the whole table, and it reads thumbnailImageUrl as the image.
        PlayerDatabase.updateWith(Arrays.asList(GSON.fromJson("{id:'p4',username:'Dag',thumbnailImageUrl:'dag.png'}", Player.class)));
        assertEquals(Collections.singleton("p4"), PlayerDatabase.getAllFriends().keySet());
        assertEquals("dag.png", PlayerDatabase.getAllFriends().get("p4").getImageUrl());
    }
}
