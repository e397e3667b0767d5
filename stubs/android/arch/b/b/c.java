/*
 * Stand-in for the renamed Room build's insertion adapter.
 */
package android.arch.b.b;

public abstract class c<T> {

    private final f database;

    public c(f database) {
        this.database = database;
    }

    /**
     * The INSERT statement.
     */
    public abstract String a();

    public abstract void a(android.arch.b.a.f statement, T value);

    public final void a(T value) {
        android.arch.b.a.f statement = database.compile(a());
        a(statement, value);
        statement.executeInsert();
    }
}
