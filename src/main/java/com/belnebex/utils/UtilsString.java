/*
 * String helpers: a null-or-empty check, and random strings in which SecureRandom picks each
 * character on its own from the 62 letters and digits in kRANDOM_CHARS.
 */
package com.belnebex.utils;

import java.security.SecureRandom;

public class UtilsString {

    private static final String kRANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom sRandom = new SecureRandom();

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Letters and digits, length characters long.
     */
    public static String generateRandomString(int length) {
        // A length of 0 gives an empty result; a negative length throws from the StringBuilder
        // constructor.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(kRANDOM_CHARS.charAt(sRandom.nextInt(kRANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
