/*
 * Tracks the carrier sense level of one access point. The constructor can start a periodic poll
 * that sends a carrier sense request to the backend command address. carrierSenseEvent stores each
 * reported level on the shared access point, publishes it as a notification and writes it into
 * channel 0 of the access point's own device.
 */
package de.eq3.cbcs.server.core.internal;

import de.eq3.cbcs.lib.communicationadapter.ICarrierSenseEventListener;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.VertxNotificationUtil;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.command.AccessPointCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointCarrierSenseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.Vertx;
import io.vertx.core.shareddata.LocalMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class HMIPAdapterCarrierSenseEventListener implements ICarrierSenseEventListener {

	/**
	 * Generated once per class load, so all instances send their commands under the same caller
	 * id.
	 */
	private static final String CALLER_ID = UUID.randomUUID().toString();

	private final Vertx vertx;

	private final String accessPointId;

	/**
	 * Five minutes in ms, used when the period property is unset.
	 */
	private final int DEFAULT_TIMEOUT = 1000 * 60 * 5;

	private static Random reqRandom = new Random();

	private final LocalMap<String, ShareableHMIPAccessPoint> accessPointMap;

	public HMIPAdapterCarrierSenseEventListener(Vertx vertx, String accessPointId) {
		this.vertx = vertx;
		this.accessPointMap = this.vertx.sharedData().<String, ShareableHMIPAccessPoint>getLocalMap( "devicemanagement.hmip.accesspoints" );
		this.accessPointId = accessPointId;

		// A period of 0 turns polling off; otherwise each instance starts its own timer here.
		int time = ServiceProperties.getInt( "Adapter.DutyCyclePeriod", DEFAULT_TIMEOUT );
		if (time != 0) {
			vertx.setPeriodic( time, (timerId) -> {
				// The access point is fetched on every tick, so its current capabilities decide
				// whether a request is sent.
				LocalMap<String, ShareableHMIPAccessPoint> accessPointMap = this.vertx.sharedData().<String, ShareableHMIPAccessPoint>getLocalMap( "devicemanagement.hmip.accesspoints" );
				ShareableHMIPAccessPoint accessPoint = accessPointMap.get( this.accessPointId );

				// Only access points that support carrier sense and use a websocket protocol
				// version below four are polled.
				if (accessPoint != null
					&& accessPoint.supportsCarrierSense()
					&& !accessPoint.isWebSocketProtocolVersionFourOrGreater()) {
					AccessPointCommandDTO commandDTO = new AccessPointCommandDTO( accessPointId, CALLER_ID, nextRequestID(),
						BackendCommandType.COPROCESSOR_GET_CARRIER_SENSE );
					vertx.eventBus().send( "backend.command.hmip", commandDTO.toJson() );
				}
			} );
		}
	}

	@Override
	public void carrierSenseEvent(String accessPointId, float carrierSense, boolean carrierSenseRising) {
		// The lookup uses the event's access point id rather than the listener's own id. An
		// unknown id skips storing the level but still publishes and updates the channel.
		ShareableHMIPAccessPoint accessPoint = accessPointMap.get( accessPointId );
		if (accessPoint != null) {
			accessPoint.setCarrierSense( carrierSense );
		}

		AccessPointCarrierSenseNotificationDTO notification = new AccessPointCarrierSenseNotificationDTO( accessPointId, "event", -1,
			BackendNotificationType.CARRIER_SENSE_EVENT, carrierSense );

		// publish delivers to every handler on the address, whereas the poll's send delivers to
		// one.
		vertx.eventBus().publish( "backend.notification.hmip", notification.toJson() );

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put( "CARRIER_SENSE_LEVEL", new Double( carrierSense ) );

		// Update the channel status of the access point's device
		VertxNotificationUtil.tryToSetDeviceChannelStatusAndNotify( vertx, accessPointId, accessPointId, 0, parameterMap );
	}

	/**
	 * Returns a value in 0..Integer.MAX_VALUE-1, so request ids are never negative; uniqueness is
	 * not checked.
	 */
	public static int nextRequestID() {
		return reqRandom.nextInt( Integer.MAX_VALUE );
	}
}
