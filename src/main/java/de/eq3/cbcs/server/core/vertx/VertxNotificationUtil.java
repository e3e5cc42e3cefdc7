package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.util.Map;

public class VertxNotificationUtil {

	private static final String NOTIFICATION_ADDRESS = "backend.notification.hmip";

	/**
	 * Sets the access point's duty cycle and publishes the highest duty cycle of all access points.
	 */
	public static void setAndNotifyAggregatedAccessPointDutyCycleValue(Vertx vertx, float dutyCycle, ShareableHMIPAccessPoint accessPoint) {
		// A null access point gets neither an update nor a notification.
		if (accessPoint == null) {
			return;
		}
		// Written before the loop, so this instance, if it is in the map, already carries the new
		// value there.
		accessPoint.setDutyCycle( dutyCycle );

		// Starting from the new value keeps it in the maximum even when this access point is not
		// in the map; e.g. own 40 and another at 60 publishes 60.
		float aggregatedDutyCycle = dutyCycle;
		LocalMap<String, ShareableHMIPAccessPoint> accessPointMap = vertx.sharedData().<String, ShareableHMIPAccessPoint>getLocalMap( "devicemanagement.hmip.accesspoints" );
		for (ShareableHMIPAccessPoint otherAccessPoint : accessPointMap.values()) {
			aggregatedDutyCycle = Math.max( aggregatedDutyCycle, otherAccessPoint.getDutyCycle() );
		}

		// Carries this access point's id but the maximum over all access points, not its own
		// value.
		vertx.eventBus().publish( NOTIFICATION_ADDRESS,
			newNotification( accessPoint.getAccessPointId(), BackendNotificationType.DUTY_CYCLE_EVENT ).put( "dutyCycle", aggregatedDutyCycle ) );
	}

	/**
	 * Merges the parameters into the channel's status of a known device and publishes the channel's
	 * whole status; an unknown device is left alone.
	 */
	public static void tryToSetDeviceChannelStatusAndNotify(Vertx vertx, String accessPointId, String deviceId, int channelIndex,
		Map<String, Object> parameterMap) {
		LocalMap<String, JsonObject> deviceMap = vertx.sharedData().<String, JsonObject>getLocalMap( "devicemanagement.hmip.devices" );
		JsonObject device = deviceMap.get( deviceId );
		if (device == null) {
			return;
		}

		// Channels are stored under the index as a string key, e.g. 0 becomes "0".
		String channelKey = String.valueOf( channelIndex );
		// Keys already present and not in parameterMap are kept, same-named ones are overwritten,
		// and a missing channel starts empty.
		JsonObject channelStatus = device.getJsonObject( channelKey, new JsonObject() ).mergeIn( new JsonObject( parameterMap ) );
		// the map handed out a copy, so the device is put back
		deviceMap.put( deviceId, device.put( channelKey, channelStatus ) );

		vertx.eventBus().publish( NOTIFICATION_ADDRESS, newNotification( accessPointId, BackendNotificationType.DEVICE_CHANNEL_EVENT )
			.put( "deviceId", deviceId ).put( "channelIndex", channelIndex ).put( "channelStatus", channelStatus ) );
	}

	private static JsonObject newNotification(String accessPointId, BackendNotificationType notificationType) {
		// Every notification built here has callerId "event" and requestId -1, unlike the DTOs,
		// which carry a caller's values.
		return new JsonObject().put( "accessPointId", accessPointId ).put( "callerId", "event" ).put( "requestId", -1 )
			.put( "notificationType", notificationType.name() );
	}
}
