/*
 * Poll commands for a current level, sent by name in the commandType field.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

public enum BackendCommandType {
	COPROCESSOR_GET_CARRIER_SENSE, COPROCESSOR_GET_DUTY_CYCLE
}
