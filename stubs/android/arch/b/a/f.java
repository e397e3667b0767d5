/*
 * Stand-in for the renamed Room build's statement, over android.database.sqlite.SQLiteStatement.
 * It runs once and is then released.
 */
package android.arch.b.a;

import android.database.sqlite.SQLiteStatement;

public class f {

    private final SQLiteStatement statement;

    public f(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void a(int index) {
        statement.bindNull(index);
    }

    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    public int executeUpdateDelete() {
        try {
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
