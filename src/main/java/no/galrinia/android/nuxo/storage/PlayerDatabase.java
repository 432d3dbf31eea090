/*
 * Keeps the player's friend list in the friend table through one shared instance created by init.
 * Each static method first checks that init has run and throws IllegalStateException if not.
 * Friends are read back as a map keyed by id, and addFriend and isFriendsWith test membership
 * against that map, so each such test reads the whole table.
 */
package no.galrinia.android.nuxo.storage;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.galrinia.android.nuxo.service.dto.Player;

public class PlayerDatabase extends DatabaseHelper {

    private static final String FRIEND_TABLE_SELECT_ALL = "SELECT * FROM friend;";

    private static PlayerDatabase instance;

    /**
     * Repeat calls keep the first instance and its context.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new PlayerDatabase(application);
        }
    }

    private PlayerDatabase(Context context) {
        super(context);
    }

    private static void validateInstance() {
        if (instance == null) {
            throw new IllegalStateException("The player database has not been initialized");
        }
    }

    public static Map<String, Player> getAllFriends() {
        validateInstance();
        Map<String, Player> players = new HashMap<>();
        SQLiteDatabase db = instance.getWritableDatabase();
        Cursor cursor = db.rawQuery(FRIEND_TABLE_SELECT_ALL, null);
        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Columns are read by position, which matches the id, username, imageUrl order of
                // the table's CREATE statement used by SELECT *; when an id appears twice, the
                // later row wins in the map.
                String id = cursor.getString(0);
                String username = cursor.getString(1);
                String imageUrl = cursor.getString(2);
                players.put(id, new Player(id, username, imageUrl));
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even when reading throws.
            cursor.close();
        }
        return players;
    }

    public static void addFriend(String id, String username, String thumbnailUrl) {
        validateInstance();
        // Null or empty ids are skipped without notice, and an id already stored is only logged,
        // which keeps rows added here free of duplicate ids.
        if (id != null && !id.isEmpty()) {
            Map<String, Player> friends = getAllFriends();
            if (friends.containsKey(id)) {
                Log.d(DatabaseHelper.class.getSimpleName(), "Opponent is already a friend. Not adding.");
            } else {
                ContentValues cv = new ContentValues();
                cv.put("id", id);
                cv.put("username", username);
                cv.put("imageUrl", thumbnailUrl);
                instance.getWritableDatabase().insert("friend", null, cv);
            }
        }
    }

    public static void removeFriend(String id) {
        validateInstance();
        // The id is passed as a bound argument; an id with no matching row deletes nothing.
        instance.getWritableDatabase().delete("friend", "id=?", new String[]{id});
    }

    public static boolean isFriendsWith(String id) {
        validateInstance();
        return getAllFriends().containsKey(id);
    }

    public static void updateWith(List<Player> friends) {
        validateInstance();
        // The table is emptied first so it ends up holding just the given friends. Entries in the
        // list with empty or repeated ids are dropped by addFriend.
        deleteAllFriends();
        for (Player friend : friends) {
            addFriend(friend.getId(), friend.getUsername(), friend.getThumbnailImageUrl());
        }
    }

    public static void deleteAllFriends() {
        validateInstance();
        instance.getWritableDatabase().delete("friend", null, null);
    }
}
