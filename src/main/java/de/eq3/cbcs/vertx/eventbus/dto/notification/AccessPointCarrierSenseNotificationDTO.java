/*
 * Immutable carrier sense notification for one access point, turned by toJson into a flat JSON
 * object.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

public class AccessPointCarrierSenseNotificationDTO {

	private final String accessPointId;

	private final String callerId;

	private final int requestId;

	private final BackendNotificationType notificationType;

	private final float carrierSense;

	public AccessPointCarrierSenseNotificationDTO(String accessPointId, String callerId, int requestId, BackendNotificationType notificationType,
		float carrierSense) {
		this.accessPointId = accessPointId;
		this.callerId = callerId;
		this.requestId = requestId;
		this.notificationType = notificationType;
		this.carrierSense = carrierSense;
	}

	public JsonObject toJson() {
		// Uses the same accessPointId, callerId, requestId and notificationType keys as the duty
		// cycle and channel notifications, so one consumer can read them all; carrierSense is
		// added last.
		return new JsonObject().put( "accessPointId", accessPointId ).put( "callerId", callerId ).put( "requestId", requestId )
			.put( "notificationType", notificationType.name() ).put( "carrierSense", carrierSense );
	}
}
