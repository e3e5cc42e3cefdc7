/*
 * Notification kinds, published by enum name in each notification's notificationType field.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

public enum BackendNotificationType {
	CARRIER_SENSE_EVENT, DUTY_CYCLE_EVENT, DEVICE_CHANNEL_EVENT
}
