/*
 * Immutable command for one access point, turned by toJson into a flat JSON object for the event
 * bus.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

public class AccessPointCommandDTO {

	private final String accessPointId;

	private final String callerId;

	private final int requestId;

	private final BackendCommandType commandType;

	public AccessPointCommandDTO(String accessPointId, String callerId, int requestId, BackendCommandType commandType) {
		this.accessPointId = accessPointId;
		this.callerId = callerId;
		this.requestId = requestId;
		this.commandType = commandType;
	}

	public JsonObject toJson() {
		// The command type goes out as its enum name, such as COPROCESSOR_GET_DUTY_CYCLE, which
		// command consumers compare as a string.
		return new JsonObject().put( "accessPointId", accessPointId ).put( "callerId", callerId ).put( "requestId", requestId )
			.put( "commandType", commandType.name() );
	}
}
