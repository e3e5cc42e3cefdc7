/*
 * Small logging facade: trace and debug take an SLF4J-style format with arguments, plus a
 * trace-level check.
 */
package de.eq3.cbcs.util;

public interface IEQ3Logger {

	boolean isTraceEnabled();

	void trace(String format, Object... arguments);

	void debug(String format, Object... arguments);
}
