/*
 * Left-pads an id with zeros to eight characters, so "123" becomes "00000123".
 */
package com.taldania.inble.util;

public class AUtil {
    public static String dealWithID(String id) {
        return id.length() >= 8 ? id : "00000000".substring(id.length()) + id;
    }
}
