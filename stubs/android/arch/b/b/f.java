/*
 * Stand-in for the renamed Room build's database base class, on android.database.sqlite.
 */
package android.arch.b.b;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class f {

    /**
     * Told when the database is created (a) and each time it opens (b).
     */
    public abstract static class Callback {
        public void a(android.arch.b.a.b db) {
        }

        public void b(android.arch.b.a.b db) {
        }
    }

    /**
     * The open database, set when it opens.
     */
    protected volatile android.arch.b.a.b a;

    /**
     * May be null.
     */
    protected List<Callback> c_3;

    private android.arch.b.a.c openHelper;

    private d tracker;

    void init(a_2 configuration) {
        openHelper = b(configuration);
        tracker = c();
    }

    protected abstract android.arch.b.a.c b(a_2 configuration);

    protected abstract d c();

    /**
     * Called when the database opens. The tracker of this stand-in is told of writes by g() and
     * needs nothing from the database.
     */
    protected void a(android.arch.b.a.b db) {
    }

    private SQLiteDatabase database() {
        return openHelper.getWritableDatabase().database;
    }

    /**
     * Begins a transaction.
     */
    public void f() {
        database().beginTransaction();
    }

    /**
     * Marks the transaction successful.
     */
    public void h() {
        database().setTransactionSuccessful();
    }

    /**
     * Ends the transaction; the tracker's observers hear of it once the outermost one ends.
     */
    public void g() {
        SQLiteDatabase db = database();
        db.endTransaction();
        if (!db.inTransaction()) {
            tracker.a();
        }
    }

    public d i() {
        return tracker;
    }

    public Cursor a(i query) {
        return database().rawQuery(query.sql, null);
    }

    android.arch.b.a.f compile(String sql) {
        return new android.arch.b.a.f(database().compileStatement(sql));
    }
}
