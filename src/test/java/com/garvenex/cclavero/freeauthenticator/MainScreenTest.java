package com.garvenex.cclavero.freeauthenticator;

import android.util.Base64;

import com.garvenex.cclavero.freeauthenticator.data.KeyViewModel;
import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;
import com.garvenex.cclavero.freeauthenticator.utils.CryptoUtils;
import com.garvenex.cclavero.freeauthenticator.utils.KeyEncoding;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    private static final String SECRET = "JBSWY3DPEHPK3PXPJBSWY3DP";

    @Test
    public void listsStoredKeysWithTheirCodesAndTheSecondsLeft() throws Exception {
        startMain();
        SecretKey deviceKey = CryptoUtils.loadKey(main, new File(main.getFilesDir(), "aes.key"));
        KeyViewModel viewModel = new KeyViewModel(RuntimeEnvironment.getApplication());
        for (String description : new String[]{"Mail", "Bank"}) {
            byte[] secret = CryptoUtils.encrypt(deviceKey, KeyEncoding.decode(SECRET));
            viewModel.insert(new AuthenticatorKey(description, Base64.encodeToString(secret, Base64.DEFAULT)));
        }
        waitFor(() -> listed().size() == 2);

        // The refresher ticks once a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> text(row(1), R.id.code).length() == 6);
        for (int i = 0; i < 2; i++) {
            assertTrue(isCurrentCode(SECRET, text(row(i), R.id.code)));
            assertTrue(text(row(i), R.id.expiration_counter).matches("([1-9]|[12][0-9]|30)s"));
        }
        assertEquals("Mail", text(row(0), R.id.description));
    }
}
