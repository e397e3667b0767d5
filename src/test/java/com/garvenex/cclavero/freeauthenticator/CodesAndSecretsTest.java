/*
 * Checks the primitives beneath keys without starting any screen. Codes are compared with the RFC
 * 6238 SHA-1 test values, Base 32 with RFC 4648 and a random round trip, and both kinds of
 * encryption are tried with good and wrong keys. Robolectric supplies the app's files folder and
 * android.util.Base64.
 */
package com.garvenex.cclavero.freeauthenticator;

import com.garvenex.cclavero.freeauthenticator.utils.CryptoUtils;
import com.garvenex.cclavero.freeauthenticator.utils.KeyEncoding;
import com.garvenex.cclavero.freeauthenticator.utils.Totp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.crypto.SecretKey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CodesAndSecretsTest {

    @Test
    public void totpGivesTheRfc6238Sha1Codes() throws Exception {
        // The RFC's SHA-1 seed is used as raw ASCII bytes. Times are divided by 30 to give the
        // step, so 59 seconds is step 1. Offset 16 is not below 20 minus 4, so the dynamic
        // truncation is used.
        byte[] secret = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] codes = {"287082", "081804", "050471", "005924", "279037", "353130"};
        for (int i = 0; i < times.length; i++) {
            assertEquals(codes[i], Totp.generate(secret, times[i] / 30, 6, false, 16));
        }
        // Eight digits at the same step keep more of the same truncated number: 94287082 ends in
        // 287082, the six-digit code at 59 seconds.
        assertEquals("94287082", Totp.generate(secret, 1, 8, false, 16));
    }

    @Test
    public void base32FollowsRfc4648AndRefusesOtherCharacters() {
        assertEquals("MZXW6YTBOI======", KeyEncoding.encode("foobar".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("foobar", new String(KeyEncoding.decode("MZXW6YTBOI======"), StandardCharsets.US_ASCII));
        // A fixed seed makes the data repeatable. Lengths 1 to 11 cover every count of leftover
        // bytes in a five-byte block, and so every padding length.
        Random random = new Random(7);
        for (int length = 1; length <= 11; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            assertArrayEquals(data, KeyEncoding.decode(KeyEncoding.encode(data)));
        }
        // Digit zero, lower case and a space each fall outside the alphabet.
        for (String text : new String[]{"MZXW6YTB0I", "mzxw6ytboi", "MZXW 6YTB"}) {
            try {
                KeyEncoding.decode(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void secretsDecryptWithTheStoredDeviceKeyAndBackupsOnlyWithTheirPassword() throws Exception {
        File keyFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aes.key");
        SecretKey deviceKey = CryptoUtils.loadKey(RuntimeEnvironment.getApplication(), keyFile);
        byte[] encrypted = CryptoUtils.encrypt(deviceKey, new byte[]{1, 2, 3});
        // The second load reads the key file written by the first, so a secret encrypted before
        // the reload still decrypts.
        SecretKey reloaded = CryptoUtils.loadKey(RuntimeEnvironment.getApplication(), keyFile);
        assertArrayEquals(new byte[]{1, 2, 3},
                CryptoUtils.decrypt(reloaded, android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT)));

        String backup = CryptoUtils.encryptWithPassword("correct horse", "[{\"description\":\"Mail\"}]");
        // The random salt and IV make two encryptions of one text differ, while each still
        // decrypts with the password.
        assertNotEquals(backup, CryptoUtils.encryptWithPassword("correct horse", "[{\"description\":\"Mail\"}]"));
        assertEquals("[{\"description\":\"Mail\"}]", CryptoUtils.decryptWithPassword("correct horse", backup));
        try {
            // A wrong password derives another key, so the GCM tag check throws.
            CryptoUtils.decryptWithPassword("wrong horse", backup);
            fail();
        } catch (Exception expected) {
        }
    }
}
