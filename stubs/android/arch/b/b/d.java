/*
 * Stand-in for the renamed Room build's invalidation tracker: tells its observers of each write.
 */
package android.arch.b.b;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class d {

    private final Set<String> tables;

    private final List<b> observers = new CopyOnWriteArrayList<>();

    public d(f database, String... tables) {
        this.tables = new HashSet<>(Arrays.asList(tables));
    }

    public void b(b observer) {
        observers.add(observer);
    }

    /**
     * Tells each observer of the database's tables that it watches.
     */
    void a() {
        for (b observer : observers) {
            Set<String> changed = new HashSet<>(observer.tables);
            changed.retainAll(tables);
            if (!changed.isEmpty()) {
                observer.a(changed);
            }
        }
    }

    public abstract static class b {
        final Set<String> tables;

        public b(String table, String... more) {
            tables = new HashSet<>(Arrays.asList(more));
            tables.add(table);
        }

        public abstract void a(Set<String> tables);
    }
}
