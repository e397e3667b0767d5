package com.garvenex.cclavero.freeauthenticator;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    private static final String SECRET = "JBSWY3DPEHPK3PXPJBSWY3DP";

    @Test
    public void listsStoredKeysWithTheirCodesAndTheSecondsLeft() throws Exception {
        startMain();
        addKey("Mail", SECRET);
        addKey("Bank", SECRET);

        // The refresher ticks once a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> text(row(1), R.id.code).length() == 6);
        for (int i = 0; i < 2; i++) {
            assertTrue(isCurrentCode(SECRET, text(row(i), R.id.code)));
            assertTrue(text(row(i), R.id.expiration_counter).matches("([1-9]|[12][0-9]|30)s"));
        }
        assertEquals("Mail", text(row(0), R.id.description));
        for (int i = 0; i < 2; i++) {
            System.out.println(text(row(i), R.id.code) + "  " + text(row(i), R.id.description)
                    + "  " + text(row(i), R.id.expiration_counter));
        }
    }
}
