/*
 * Opens the local SQLite database "nuxo" and creates its two tables, friend and game. GameDatabase
 * and PlayerDatabase both extend this helper, so they share one file and one schema.
 */
package no.galrinia.android.nuxo.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "nuxo";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops both tables with
     * all their rows and recreates them empty.
     */
    public static final int DATABASE_VERSION = 12;

    /**
     * Neither table declares a key, so the schema itself accepts several rows with the same id.
     */
    private static final String FRIEND_TABLE_CREATE = "CREATE TABLE friend (id TEXT, username TEXT, imageUrl TEXT);";
    private static final String GAME_TABLE_CREATE = "CREATE TABLE game (id TEXT, json TEXT);";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(FRIEND_TABLE_CREATE);
        database.execSQL(GAME_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS friend");
        db.execSQL("DROP TABLE IF EXISTS game");
        onCreate(db);
    }

}
