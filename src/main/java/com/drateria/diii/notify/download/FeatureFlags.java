/*
 * Two compile-time logging switches, both set to false.
 */
package com.drateria.diii.notify.download;

public class FeatureFlags {

	public static final boolean verboseLogging = false;
	public static final boolean debugTracing = false;

}
