/*
 * Holds the active section in one shared static field, starting at DEFAULT.
 */
package com.galmetra.android.repair;

public class RepairContext {
	public static AppMoudle currentAppMoudle = AppMoudle.DEFAULT;
}
