/*
 * Tracks the duty cycle of one access point. The constructor can start a periodic duty cycle
 * request to the backend command address. dutyCycleEvent passes each reported value into the
 * aggregated duty cycle of the shared access point and writes it into channel 0 of the access
 * point's device.
 */
package de.eq3.cbcs.server.core.internal;

import de.eq3.cbcs.lib.communicationadapter.IDutyCycleEventListener;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.VertxNotificationUtil;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.command.AccessPointCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;

import io.vertx.core.Vertx;
import io.vertx.core.shareddata.LocalMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class HMIPAdapterDutyCycleEventListener implements IDutyCycleEventListener {

	private static final String CALLER_ID = UUID.randomUUID().toString();

	private final Vertx vertx;

	private final String accessPointId;

	/**
	 * 300000 ms, used when Adapter.DutyCyclePeriod is unset; a configured 0 disables polling.
	 */
	private final int DEFAULT_TIMEOUT = 1000 * 60 * 5;

	private static Random reqRandom = new Random();

	private final LocalMap<String, ShareableHMIPAccessPoint> accessPointMap;

	public HMIPAdapterDutyCycleEventListener(Vertx vertx, String accessPointId) {
		this.vertx = vertx;
		this.accessPointMap = this.vertx.sharedData().<String, ShareableHMIPAccessPoint>getLocalMap( "devicemanagement.hmip.accesspoints" );
		this.accessPointId = accessPointId;

		int time = ServiceProperties.getInt( "Adapter.DutyCyclePeriod", DEFAULT_TIMEOUT );
		if (time != 0) {
			// Unlike the carrier sense poll, this sends its request on every tick without checking
			// the access point.
			vertx.setPeriodic( time, (timerId) -> {
				AccessPointCommandDTO commandDTO = new AccessPointCommandDTO( accessPointId, CALLER_ID, nextRequestID(),
					BackendCommandType.COPROCESSOR_GET_DUTY_CYCLE );
				vertx.eventBus().send( "backend.command.hmip", commandDTO.toJson() );
			} );
		}
	}

	@Override
	public void dutyCycleEvent(String accessPointId, float dutyCycle, boolean dutyCycleRising) {
		// The lookup uses the listener's own id, while the channel update below uses the event's
		// id.
		ShareableHMIPAccessPoint accessPoint = accessPointMap.get( this.accessPointId );

		VertxNotificationUtil.setAndNotifyAggregatedAccessPointDutyCycleValue( vertx, dutyCycle, accessPoint );

		// Update the channel status of the access point's device
		Map<String, Object> parameterMap = new HashMap<>();
		// Boxing as Double puts a Double rather than a Float into the parameter map.
		parameterMap.put( "DUTY_CYCLE_LEVEL", new Double( dutyCycle ) );
		VertxNotificationUtil.tryToSetDeviceChannelStatusAndNotify( vertx, accessPointId, accessPointId, 0, parameterMap );
	}

	/**
	 * Returns a non-negative value below Integer.MAX_VALUE.
	 */
	public static int nextRequestID() {
		return reqRandom.nextInt( Integer.MAX_VALUE );
	}
}
