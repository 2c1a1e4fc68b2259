/*
 * Stand-in for the LINE promotion SDK's Validator.
 */
package com.linecorp.pion.promotion.util;

public final class Validator {

    private Validator() {
    }

    /**
     * Takes (name, value) pairs; returns the name of the first value that is null or an empty
     * string, or null when all are set.
     */
    public static String includeNullObjectOrEmptyStringKeysAndObjects(Object... namesAndValues) {
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value == null || "".equals(value)) {
                return String.valueOf(namesAndValues[i]);
            }
        }
        return null;
    }
}
