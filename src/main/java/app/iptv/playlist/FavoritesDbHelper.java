/*
 * Opens the favorites.db SQLite database at version 1 and creates its single favorites table on
 * first use.
 */
package app.iptv.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the favorites table: id, name, url and logo of each stored channel.
 */
public class FavoritesDbHelper extends SQLiteOpenHelper {

    /**
     * Static slot shared across the process; the tests set it back to null before each run.
     */
    public static FavoritesDbHelper instance;

    public FavoritesDbHelper(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT lets SQLite assign each row's id.
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, logo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
