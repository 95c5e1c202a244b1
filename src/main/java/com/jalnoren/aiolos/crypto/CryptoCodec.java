/*
 * Encrypts and decrypts text for the server exchange. encrypt draws a fresh IV on each call, so
 * the same text gives a different output from call to call. decrypt splits the first 16 bytes back
 * off as the IV. keySpec derives the AES key the same way in both directions, and the hex helpers
 * turn bytes into text and back.
 */
package com.jalnoren.aiolos.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The text-safe cipher the SDK shares with its server: AES/CBC/PKCS5 with a random IV, keyed by
 * the first 16 bytes of SHA-256 of the key text; the result is hex of IV plus cipher text.
 */
public class CryptoCodec {
    /**
     * One shared generator for all IVs.
     */
    private static final SecureRandom random = new SecureRandom();

    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Example: a 3-byte text pads to one 16-byte block, giving 32 hex characters for the
            // IV plus 32 for the cipher text, 64 in all.
            return toHex(iv) + toHex(out);
        } catch (GeneralSecurityException e) {
            // Checked security errors are rethrown unchecked, so callers see an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text, String key) {
        try {
            byte[] data = fromHex(text.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(Arrays.copyOf(data, 16)));
            // The cipher text starts after the 16 IV bytes; a wrong key or altered text fails the
            // padding check and ends in IllegalArgumentException.
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static SecretKeySpec keySpec(String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are kept, which gives an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf drops the sign bits, so the byte -1 becomes "ff", not a negative
            // digit.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        // 34 hex characters is the 16-byte IV plus at least one more byte; an odd length cannot be
        // whole bytes.
        if (hex.length() % 2 != 0 || hex.length() < 34) {
            throw new IllegalArgumentException("not CryptoCodec text");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit gives -1 for any non-hex character, which rejects the text.
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not CryptoCodec text");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
