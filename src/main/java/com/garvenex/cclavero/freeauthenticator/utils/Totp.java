package com.garvenex.cclavero.freeauthenticator.utils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One-time passwords of RFC 4226 (HOTP) with HMAC-SHA1. For RFC 6238 (TOTP) the moving factor is
 * the count of time steps since the epoch.
 */
public class Totp {

    private static final int[] DOUBLE_DIGITS = {0, 2, 4, 6, 8, 1, 3, 5, 7, 9};

    /**
     * @param key              The shared secret
     * @param step             The moving factor, the time step for TOTP
     * @param digits           The number of digits of the password, without the checksum
     * @param addChecksum      Whether a Luhn checksum digit is appended
     * @param truncationOffset The offset into the MAC to take the password from; a value outside
     *                         0 to the MAC length minus 5 uses the dynamic truncation
     * @return The password as a string of digits, zero-padded on the left
     */
    public static String generate(byte[] key, long step, int digits, boolean addChecksum,
                                  int truncationOffset) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "RAW"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());

        int offset = hash[hash.length - 1] & 0xF;
        if (truncationOffset >= 0 && truncationOffset < hash.length - 4) {
            offset = truncationOffset;
        }
        int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);

        long otp = binary % (long) Math.pow(10, digits);
        if (addChecksum) {
            otp = otp * 10 + checksum(otp, digits);
            digits++;
        }
        StringBuilder result = new StringBuilder(Long.toString(otp));
        while (result.length() < digits) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    /**
     * The Luhn check digit of the given number of digits, doubling every second digit from the
     * rightmost one.
     */
    private static int checksum(long number, int digits) {
        boolean doubleDigit = true;
        int total = 0;
        for (int i = 0; i < digits; i++) {
            int digit = (int) (number % 10);
            number /= 10;
            total += doubleDigit ? DOUBLE_DIGITS[digit] : digit;
            doubleDigit = !doubleDigit;
        }
        return (10 - total % 10) % 10;
    }
}
