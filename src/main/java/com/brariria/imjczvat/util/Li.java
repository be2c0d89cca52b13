/*
 * Both logging methods have empty bodies, so messages are dropped.
 */
package com.brariria.imjczvat.util;

public class Li {
    public static void e(String message) {
    }

    public static void i(String message) {
    }
}
