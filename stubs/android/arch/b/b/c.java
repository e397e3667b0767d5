/*
 * Stand-in for the renamed Room build's insertion adapter: it runs its INSERT statement as the
 * deletion and update adapter runs its statements.
 */
package android.arch.b.b;

public abstract class c<T> extends b_2<T> {

    public c(f database) {
        super(database);
    }
}
