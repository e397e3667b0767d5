/*
 * Converts bytes to and from Base 32 text by moving bits through an int buffer, five bits per
 * character in one direction and eight bits per byte in the other. Encoding pads to a multiple of
 * eight characters with '='. Decoding drops trailing '=' and refuses any other character outside
 * the alphabet.
 */
package com.garvenex.cclavero.freeauthenticator.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base 32 encoding of secret keys, with the alphabet and padding of RFC 4648.
 */
public class KeyEncoding {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static String encode(byte[] data) {
        StringBuilder result = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        // Only the low `bits` bits of the buffer are still pending. Older bits that shift out of
        // the int are never read again.
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                result.append(ALPHABET.charAt((buffer >> bits) & 0x1F));
            }
        }
        // Leftover bits are filled with zeros on the right. One byte leaves 3 bits after its first
        // character, so it ends as two characters plus six '='.
        if (bits > 0) {
            result.append(ALPHABET.charAt((buffer << (5 - bits)) & 0x1F));
        }
        while (result.length() % 8 != 0) {
            result.append('=');
        }
        return result.toString();
    }

    /**
     * @throws IllegalArgumentException when the text holds a character outside the alphabet
     */
    public static byte[] decode(String text) {
        // Trailing padding carries no bits.
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '=') {
            end--;
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < end; i++) {
            int value = ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                throw new IllegalArgumentException("Not a Base 32 character: " + text.charAt(i));
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            // Ten characters give 50 bits, so six bytes come out and the last two bits are
            // dropped.
            if (bits >= 8) {
                bits -= 8;
                result.write((buffer >> bits) & 0xFF);
            }
        }
        return result.toByteArray();
    }
}
