/*
 * Holds the default scan length in milliseconds, used for a null timeout.
 */
package com.taldania.inble.b;

public class b {
    public static final long b = 5000;
}
