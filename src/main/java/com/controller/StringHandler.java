/*
 * String helpers: format passes straight to String.format, and defVal maps null to an empty
 * string.
 */
package com.controller;

public class StringHandler {

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    public static String defVal(String value) {
        return value == null ? "" : value;
    }
}
