/*
 * Maps true and false to 1 and 0, and reads any nonzero int back as true.
 */
package com.bradelix.revtwolibmodels.utils;

public class BooleanUtils {

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean fromInt(int value) {
        return value != 0;
    }
}
