/*
 * Exposes the app's custom message permission name as a compile-time string constant.
 */
package com.brariria.imjczvat;

public final class Manifest {
    public static final class permission {
	public static final String JPUSH_MESSAGE="com.brariria.imjczvat.permission.JPUSH_MESSAGE";
    }
}
