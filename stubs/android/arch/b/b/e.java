/*
 * Stand-in for the renamed Room build's entry point: builds a database class's generated
 * implementation, <Class>_Impl.
 */
package android.arch.b.b;

import android.content.Context;

public class e {

    public static <T extends f> Builder<T> a(Context context, Class<T> databaseClass, String name) {
        return new Builder<>(context, databaseClass, name);
    }

    public static class Builder<T extends f> {
        private final Context context;
        private final Class<T> databaseClass;
        private final String name;

        private Builder(Context context, Class<T> databaseClass, String name) {
            this.context = context;
            this.databaseClass = databaseClass;
            this.name = name;
        }

        public T a() {
            T database;
            try {
                database = databaseClass.cast(Class.forName(databaseClass.getName() + "_Impl").newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No implementation of " + databaseClass.getName(), e);
            }
            database.init(new a_2(android.arch.b.a.c::new, context, name));
            return database;
        }
    }
}
