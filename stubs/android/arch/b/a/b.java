/*
 * Stand-in for the renamed Room build's database, an open android.database.sqlite database.
 */
package android.arch.b.a;

import android.database.sqlite.SQLiteDatabase;

public class b {

    public final SQLiteDatabase database;

    public b(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Runs one statement that returns no rows.
     */
    public void c(String sql) {
        database.execSQL(sql);
    }
}
