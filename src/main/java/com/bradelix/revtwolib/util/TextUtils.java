package com.bradelix.revtwolib.util;

public class TextUtils {

    /**
     * The upper-cased first letters of up to the first two words: "Jane Doe" gives "JD".
     */
    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        String[] words = name.trim().split("\\s+");
        for (int i = 0; i < words.length && initials.length() < 2; i++) {
            if (!words[i].isEmpty()) {
                initials.append(words[i].charAt(0));
            }
        }
        return initials.toString().toUpperCase();
    }
}
