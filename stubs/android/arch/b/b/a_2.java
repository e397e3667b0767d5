/*
 * Stand-in for the renamed Room build's database configuration.
 */
package android.arch.b.b;

import android.content.Context;

public class a_2 {

    /**
     * Makes the open helper.
     */
    public final android.arch.b.a.c.Factory a;

    public final Context b;

    /**
     * The name of the database file.
     */
    public final String c;

    a_2(android.arch.b.a.c.Factory a, Context b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
