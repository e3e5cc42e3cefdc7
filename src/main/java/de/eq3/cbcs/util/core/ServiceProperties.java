package de.eq3.cbcs.util.core;

/**
 * The service's settings, read from Java system properties.
 */
public class ServiceProperties {

	public static int getInt(String key, int defaultValue) {
		// A missing or non-integer property yields defaultValue; e.g. "50" gives 50.
		return Integer.getInteger( key, defaultValue );
	}
}
