/*
 * Stores all games as one JSON array in the game table under the fixed id "0" and reads them back
 * with Gson as a list of Game. updateWith deletes every row before inserting, so after it runs the
 * table holds only that one row.
 */
package no.galrinia.android.nuxo.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import no.galrinia.android.nuxo.service.dto.Game;

public class GameDatabase extends DatabaseHelper {

    private static final String GAME_TABLE_SELECT = "SELECT json FROM game where id='0';";
    private final Gson gson;

    public GameDatabase(Context context, Gson gson) {
        super(context);
        this.gson = gson;
    }

    private String getAllGamesAsJson() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(GAME_TABLE_SELECT, null);

        String json = "";

        // If several rows carry id "0", the loop leaves json holding the last one; with no row it
        // stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            json = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return json;
    }

    public List<Game> getStoredGames() {
        List<Game> storedGames = new ArrayList<>();
        String json = getAllGamesAsJson();
        // The anonymous TypeToken keeps the generic List<Game> type for Gson; if Gson yields null,
        // the method returns an empty list.
        Collection<? extends Game> games = gson.fromJson(json, new TypeToken<List<Game>>() {
        }.getType());
        if (games != null) {
            storedGames.addAll(games);
        }
        return storedGames;
    }

    public void updateWith(Map<String, Game> cachedGames) {
        // Existing rows go first so that repeated updates leave one snapshot and not a growing
        // pile.
        deleteAllGames();
        ContentValues cv = new ContentValues();
        cv.put("id", "0");
        cv.put("json",gson.toJson(cachedGames.values()));
        getWritableDatabase().insert("game", null, cv);
    }

    public void deleteAllGames() {
        getWritableDatabase().delete("game", null, null);
    }
}
