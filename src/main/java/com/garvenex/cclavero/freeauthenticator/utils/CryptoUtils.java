package com.garvenex.cclavero.freeauthenticator.utils;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of the secrets with the device key, and of the backups with a password.
 * Every ciphertext starts with its random IV.
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int KEY_BITS = 256;
    private static final int SALT_LENGTH = 16;
    private static final int PASSWORD_ITERATIONS = 10000;

    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns the device key stored in the file, first making and storing a new random one if the
     * file does not exist.
     */
    public static SecretKey loadKey(Context context, File keyFile) throws GeneralSecurityException, IOException {
        if (!keyFile.exists()) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(KEY_BITS, random);
            try (OutputStream output = new FileOutputStream(keyFile)) {
                output.write(generator.generateKey().getEncoded());
            }
        }
        byte[] encoded = new byte[(int) keyFile.length()];
        try (InputStream input = new FileInputStream(keyFile)) {
            if (input.read(encoded) != encoded.length) {
                throw new IOException("Incomplete key file " + keyFile);
            }
        }
        return new SecretKeySpec(encoded, "AES");
    }

    public static byte[] encrypt(SecretKey key, byte[] data) throws GeneralSecurityException {
        byte[] iv = randomBytes(IV_LENGTH);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        return ByteBuffer.allocate(IV_LENGTH + cipher.getOutputSize(data.length))
                .put(iv).put(cipher.doFinal(data)).array();
    }

    /**
     * @param data The Base64 of what {@link #encrypt} returned
     */
    public static byte[] decrypt(SecretKey key, String data) throws GeneralSecurityException {
        return decrypt(key, Base64.decode(data, Base64.DEFAULT), 0);
    }

    /**
     * Encrypts the text with a key derived from the password, as Base64 of salt, IV and
     * ciphertext on a single line.
     */
    public static String encryptWithPassword(String password, String text) throws GeneralSecurityException {
        byte[] salt = randomBytes(SALT_LENGTH);
        byte[] encrypted = encrypt(passwordKey(password, salt), text.getBytes(StandardCharsets.UTF_8));
        byte[] result = ByteBuffer.allocate(SALT_LENGTH + encrypted.length).put(salt).put(encrypted).array();
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * @throws GeneralSecurityException when the password is not the one the text was encrypted
     *                                  with
     */
    public static String decryptWithPassword(String password, String text) throws GeneralSecurityException {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        byte[] salt = new byte[SALT_LENGTH];
        System.arraycopy(data, 0, salt, 0, SALT_LENGTH);
        return new String(decrypt(passwordKey(password, salt), data, SALT_LENGTH), StandardCharsets.UTF_8);
    }

    private static byte[] decrypt(SecretKey key, byte[] data, int start) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, start, IV_LENGTH));
        return cipher.doFinal(data, start + IV_LENGTH, data.length - start - IV_LENGTH);
    }

    private static SecretKey passwordKey(String password, byte[] salt) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, PASSWORD_ITERATIONS, KEY_BITS))
                .getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}
