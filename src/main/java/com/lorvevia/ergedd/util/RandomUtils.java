/*
 * Builds a string of the given length from 62 ASCII letters and digits, each picked uniformly by a
 * fresh Random. A zero or negative length gives "".
 */
package com.lorvevia.ergedd.util;

import java.util.Random;

public abstract class RandomUtils {
    public static String randomString(int length) {
        final String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            builder.append(base.charAt(number));
        }
        return builder.toString();
    }
}
