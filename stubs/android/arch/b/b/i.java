/*
 * Stand-in for the renamed Room build's query. Nothing binds arguments to it.
 */
package android.arch.b.b;

public class i {

    final String sql;

    private i(String sql) {
        this.sql = sql;
    }

    public static i a(String sql, int argumentCount) {
        return new i(sql);
    }

    /**
     * Releases the query; this stand-in keeps no pool of them.
     */
    public void b() {
    }
}
