/*
 * Gives each class an IEQ3Logger backed by that class's SLF4J logger, passing every call straight
 * through.
 */
package de.eq3.cbcs.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EQ3LoggerFactory {

	public static IEQ3Logger getLogger(Class<?> clazz) {
		Logger logger = LoggerFactory.getLogger( clazz );
		// A new wrapper on each call, capturing the SLF4J logger; isTraceEnabled lets callers skip
		// building costly trace arguments.
		return new IEQ3Logger() {

			@Override
			public boolean isTraceEnabled() {
				return logger.isTraceEnabled();
			}

			@Override
			public void trace(String format, Object... arguments) {
				logger.trace( format, arguments );
			}

			@Override
			public void debug(String format, Object... arguments) {
				logger.debug( format, arguments );
			}
		};
	}
}
