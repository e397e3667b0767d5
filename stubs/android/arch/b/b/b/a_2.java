/*
 * Stand-in for the renamed Room build's table description, read from SQLite's pragmas.
 */
package android.arch.b.b.b;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class a_2 {

    public final String name;

    public final Map<String, a_3> columns;

    public final Set<b> foreignKeys;

    public final Set<d> indices;

    public a_2(String name, Map<String, a_3> columns, Set<b> foreignKeys, Set<d> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    /**
     * Reads the description of a table as it stands in the database.
     */
    public static a_2 a(android.arch.b.a.b db, String table) {
        Map<String, a_3> columns = new HashMap<>();
        try (Cursor cursor = query(db, "SELECT name, type, \"notnull\", pk FROM pragma_table_info(?)", table)) {
            while (cursor.moveToNext()) {
                columns.put(cursor.getString(0),
                        new a_3(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0, cursor.getInt(3)));
            }
        }
        Map<Integer, b> keys = new TreeMap<>();
        try (Cursor cursor = query(db,
                "SELECT id, \"table\", \"from\", \"to\" FROM pragma_foreign_key_list(?) ORDER BY id, seq", table)) {
            while (cursor.moveToNext()) {
                b key = keys.get(cursor.getInt(0));
                if (key == null) {
                    key = new b(cursor.getString(1));
                    keys.put(cursor.getInt(0), key);
                }
                key.columnNames.add(cursor.getString(2));
                key.referenceColumnNames.add(cursor.getString(3));
            }
        }
        Set<d> indices = new HashSet<>();
        try (Cursor cursor = query(db, "SELECT name, \"unique\" FROM pragma_index_list(?) WHERE origin = 'c'", table)) {
            while (cursor.moveToNext()) {
                List<String> indexColumns = new ArrayList<>();
                try (Cursor info = query(db, "SELECT name FROM pragma_index_info(?) ORDER BY seqno", cursor.getString(0))) {
                    while (info.moveToNext()) {
                        indexColumns.add(info.getString(0));
                    }
                }
                indices.add(new d(cursor.getString(0), cursor.getInt(1) != 0, indexColumns));
            }
        }
        return new a_2(table, columns, new HashSet<>(keys.values()), indices);
    }

    private static Cursor query(android.arch.b.a.b db, String sql, String argument) {
        return db.database.rawQuery(sql, new String[]{argument});
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2) o;
        return name.equals(other.name) && columns.equals(other.columns)
                && foreignKeys.equals(other.foreignKeys) && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, foreignKeys, indices);
    }

    @Override
    public String toString() {
        return "Table{name=" + name + ", columns=" + columns + ", foreignKeys=" + foreignKeys
                + ", indices=" + indices + "}";
    }

    /**
     * A column.
     */
    public static class a_3 {
        public final String name;
        public final String type;
        public final boolean notNull;
        /**
         * The column's position in the primary key, from 1, or 0 when it is not in it.
         */
        public final int primaryKeyPosition;

        public a_3(String name, String type, boolean notNull, int primaryKeyPosition) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof a_3)) {
                return false;
            }
            a_3 other = (a_3) o;
            return name.equals(other.name) && type.equalsIgnoreCase(other.type) && notNull == other.notNull
                    && primaryKeyPosition == other.primaryKeyPosition;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, notNull, primaryKeyPosition);
        }

        @Override
        public String toString() {
            return "Column{name=" + name + ", type=" + type + ", notNull=" + notNull
                    + ", primaryKeyPosition=" + primaryKeyPosition + "}";
        }
    }

    /**
     * A foreign key.
     */
    public static class b {
        public final String referenceTable;
        public final List<String> columnNames = new ArrayList<>();
        public final List<String> referenceColumnNames = new ArrayList<>();

        b(String referenceTable) {
            this.referenceTable = referenceTable;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof b)) {
                return false;
            }
            b other = (b) o;
            return referenceTable.equals(other.referenceTable) && columnNames.equals(other.columnNames)
                    && referenceColumnNames.equals(other.referenceColumnNames);
        }

        @Override
        public int hashCode() {
            return Objects.hash(referenceTable, columnNames, referenceColumnNames);
        }

        @Override
        public String toString() {
            return "ForeignKey{table=" + referenceTable + ", columns=" + columnNames
                    + ", references=" + referenceColumnNames + "}";
        }
    }

    /**
     * An index.
     */
    public static class d {
        public final String name;
        public final boolean unique;
        public final List<String> columns;

        public d(String name, boolean unique, List<String> columns) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof d)) {
                return false;
            }
            d other = (d) o;
            return name.equals(other.name) && unique == other.unique && columns.equals(other.columns);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, unique, columns);
        }

        @Override
        public String toString() {
            return "Index{name=" + name + ", unique=" + unique + ", columns=" + columns + "}";
        }
    }
}
