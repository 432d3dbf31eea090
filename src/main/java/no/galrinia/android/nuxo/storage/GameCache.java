/*
 * Keeps games in an in-memory map keyed by game id, backed by one JSON row in the local database.
 * init must run first: it creates the shared instance and loads stored games into the map, and
 * every static method then works through that instance. updateCacheWith and resetCacheWith each
 * write the whole map back to storage, and unread message counts are carried across updates by
 * comparing message counts.
 */
package no.galrinia.android.nuxo.storage;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Message;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class GameCache {

    private static GameCache instance;
    private final GameDatabase gameDatabase;
    private final Context application;
    private Map<String, Game> cachedGames = new HashMap<>();

    public GameCache(Application application, Gson gson) {
        this.application = application;
        gameDatabase = new GameDatabase(application, gson);
    }

    /**
     * A repeat call keeps the existing instance but reloads stored games into the map, replacing
     * entries that have the same id.
     */
    public static void init(Application application, Gson gson) {
        if (instance == null) {
            instance = new GameCache(application, gson);
        }
        updateCacheFromStorage();
    }

    public static Game getGame(String gameId) {
        return instance.cachedGames.get(gameId);
    }

    public static List<Game> getCachedGames() {
        return new ArrayList<>(instance.cachedGames.values());
    }

    private static void updateCacheFromStorage() {
        List<Game> games = instance.gameDatabase.getStoredGames();
        if (games.size() > 0) {
            for (Game game : games) {
                instance.cachedGames.put(game.getId(), game);
            }
        }
    }

    /**
     * Because the map is emptied first, updateCacheWith finds no cached games, so unread counts
     * stay as the incoming games carry them.
     */
    public static synchronized void resetCacheWith(List<Game> games) {
        instance.cachedGames.clear();
        updateCacheWith(games);
    }

    public static synchronized void updateCacheWith(List<Game> games) {
        for (Game game : games) {
            Game cachedGame = instance.cachedGames.get(game.getId());
            if (cachedGame != null) {
                // The cached unread count is carried over and the change in message count is
                // added: 3 unread with 5 messages cached, then 7 messages arriving, gives 5
                // unread. A drop in message count lowers it.
                game.setNumUnreadMessages(cachedGame.getNumUnreadMessages());
                if (cachedGame.getMessages().size() != game.getMessages().size()) {
                    game.addNumUnreadMessages(game.getMessages().size() - cachedGame.getMessages().size());
                }
            }
            instance.cachedGames.put(game.getId(), game);
        }
        // The whole map, not only the incoming games, is written back as one snapshot.
        instance.gameDatabase.updateWith(instance.cachedGames);
    }

    /**
     * Both storage and memory are emptied; games return only through a later update or reset.
     */
    public static void clearGameCache() {
        instance.gameDatabase.deleteAllGames();
        instance.cachedGames = new HashMap<>();
    }


    /**
     * Collects the messages of every cached game whose opponent, as seen from the stored player
     * id, has the given player's id. The TreeSet orders them by Message's natural ordering and
     * keeps one of any that compare equal.
     */
    public static Set<Message> getAllCachedMessagesWith(Player opponent) {
        Set<Message> messages = new TreeSet<>();
        for (Game game : instance.cachedGames.values()) {
            if (game.getOpponentFor(SharedPreferencesUtils.getString(instance.application, R.id.sp_player_id)).getId().equals(opponent.getId())) {
                for (Message message : game.getMessages()) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }
}
