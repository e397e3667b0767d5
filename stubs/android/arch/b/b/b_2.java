/*
 * Stand-in for the renamed Room build's deletion and update adapter, which runs its statement once
 * for each value.
 */
package android.arch.b.b;

public abstract class b_2<T> {

    private final f database;

    public b_2(f database) {
        this.database = database;
    }

    /**
     * The statement.
     */
    public abstract String a();

    public abstract void a(android.arch.b.a.f statement, T value);

    public final int a(T value) {
        android.arch.b.a.f statement = database.compile(a());
        a(statement, value);
        return statement.executeUpdateDelete();
    }
}
