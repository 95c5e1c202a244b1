/*
 * Hashes text with MD5 and returns lower-case hex through CryptoCodec.toHex, either all 32
 * characters or the middle 16.
 */
package com.jalnoren.aiolos.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /** Lower-case hex MD5 of the text: 32 characters, or the middle 16 when len is 16. */
    public static String md5(String text, int len) {
        try {
            // String.valueOf makes a null text hash as the four letters "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            String hex = CryptoCodec.toHex(digest);
            // Any len other than 16 returns the full 32 characters; 16 takes characters 8 through
            // 23.
            return len == 16 ? hex.substring(8, 24) : hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
