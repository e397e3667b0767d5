/*
 * Stand-in for the renamed Room build's open helper, over android.database.sqlite.SQLiteOpenHelper.
 */
package android.arch.b.a;

import android.arch.b.b.h;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class c {

    /**
     * Makes the open helper of a configuration.
     */
    public interface Factory {
        c a(b configuration);
    }

    private final SQLiteOpenHelper helper;

    public c(final b configuration) {
        final h callback = configuration.callback;
        helper = new SQLiteOpenHelper(configuration.context, configuration.name, null, callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(new android.arch.b.a.b(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(new android.arch.b.a.b(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                callback.onOpen(new android.arch.b.a.b(db));
            }
        };
    }

    /**
     * Opens the database on first use, creating it or checking it through the callback.
     */
    public android.arch.b.a.b getWritableDatabase() {
        return new android.arch.b.a.b(helper.getWritableDatabase());
    }

    /**
     * The configuration of an open helper: where the database lives and who is told when it opens.
     */
    public static class b {
        final Context context;
        final String name;
        final h callback;

        private b(Context context, String name, h callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        public static Builder a(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private String name;
            private h callback;

            private Builder(Context context) {
                this.context = context;
            }

            public Builder a(String name) {
                this.name = name;
                return this;
            }

            public Builder a(h callback) {
                this.callback = callback;
                return this;
            }

            public b a() {
                return new b(context, name, callback);
            }
        }
    }
}
