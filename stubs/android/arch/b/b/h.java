/*
 * Stand-in for the renamed Room build's open callback: creates the schema of a new database, and
 * checks the identity hash and the schema of one that opens.
 */
package android.arch.b.b;

import android.database.Cursor;

public class h {

    /**
     * The schema version.
     */
    public final int version;

    private final a_2 delegate;

    private final String identityHash;

    private final String legacyHash;

    /**
     * @param configuration The database's configuration; this stand-in knows no migrations to take
     *                      from it
     */
    public h(android.arch.b.b.a_2 configuration, a_2 delegate, String identityHash, String legacyHash) {
        this.version = delegate.version;
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
    }

    public void onCreate(android.arch.b.a.b db) {
        delegate.b(db);
        delegate.d(db);
    }

    public void onUpgrade(android.arch.b.a.b db, int oldVersion, int newVersion) {
        throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion + " is necessary");
    }

    public void onOpen(android.arch.b.a.b db) {
        String hash = null;
        try (Cursor cursor = db.database.rawQuery("SELECT identity_hash FROM room_master_table WHERE id = ?",
                new String[]{"42"})) {
            if (cursor.moveToFirst()) {
                hash = cursor.getString(0);
            }
        }
        if (!identityHash.equals(hash) && !legacyHash.equals(hash)) {
            throw new IllegalStateException("The schema of the database file changed without a new version");
        }
        delegate.e(db);
        delegate.c(db);
    }

    /**
     * What the generated database does with its tables.
     */
    public abstract static class a_2 {
        public final int version;

        public a_2(int version) {
            this.version = version;
        }

        /**
         * Drops the tables.
         */
        public abstract void a(android.arch.b.a.b db);

        /**
         * Creates the tables and writes the identity hash.
         */
        public abstract void b(android.arch.b.a.b db);

        /**
         * Called when the database opens.
         */
        public abstract void c(android.arch.b.a.b db);

        /**
         * Called when the database is created.
         */
        protected abstract void d(android.arch.b.a.b db);

        /**
         * Checks the schema on disk, throwing when it differs.
         */
        protected abstract void e(android.arch.b.a.b db);
    }
}
