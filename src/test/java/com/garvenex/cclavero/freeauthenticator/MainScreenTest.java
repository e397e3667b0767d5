package com.garvenex.cclavero.freeauthenticator;

import com.garvenex.cclavero.freeauthenticator.utils.KeyEncoding;
import com.garvenex.cclavero.freeauthenticator.utils.Totp;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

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

    /**
     * Waits until the row shows the code of the window that the app's clock is in.
     */
    private void waitForCodeOfThisWindow() throws Exception {
        String code = Totp.generate(KeyEncoding.decode(SECRET), ShadowSystem.currentTimeMillis() / 30000, 6, false, 16);
        waitFor(() -> text(row(0), R.id.code).equals(code));
    }

    @Test
    @Config(instrumentedPackages = "com.garvenex.cclavero.freeauthenticator.activities")
    public void aTickLateIntoANewWindowOrAResumeRenewsTheCodes() throws Exception {
        // The main screen reads the clock that the test moves.
        startMain();
        addKey("Mail", SECRET);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForCodeOfThisWindow();

        // The tick due when 30 seconds remain comes two seconds late.
        ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
        ShadowSystemClock.advanceBy(2, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("29s", text(row(0), R.id.expiration_counter));
        waitForCodeOfThisWindow();

        // The screen is away for a window and comes back inside the next one.
        mainController.pause().stop();
        ShadowSystemClock.advanceBy(30, TimeUnit.SECONDS);
        mainController.restart().start().resume();
        ShadowLooper.idleMainLooper();
        waitForCodeOfThisWindow();
    }
}
