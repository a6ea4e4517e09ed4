/*
 * Start and stop hooks for a trace named by an id string.
 */
package com.prinono.netcam.util;

public class PerformanceUtils {
public static void startTrace(String idTrace) {
}
public static void stopTrace( String idTrace) {
	}
}
