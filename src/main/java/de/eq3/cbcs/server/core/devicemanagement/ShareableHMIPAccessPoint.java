/*
 * Per-access-point state shared through the Vert.x local map: id, carrier sense support and
 * protocol version are fixed at construction, while carrier sense and duty cycle change as events
 * arrive and start at 0. The volatile levels let a write on one thread be seen by other threads,
 * such as the one taking the duty cycle maximum over all access points.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import io.vertx.core.shareddata.Shareable;

/**
 * An access point in the shared map; the local map hands out this same instance, so it is changed
 * in place.
 */
public class ShareableHMIPAccessPoint implements Shareable {

	private final String accessPointId;

	private final boolean carrierSenseSupported;

	private final int webSocketProtocolVersion;

	private volatile float carrierSense;

	private volatile float dutyCycle;

	public ShareableHMIPAccessPoint(String accessPointId, boolean carrierSenseSupported, int webSocketProtocolVersion) {
		this.accessPointId = accessPointId;
		this.carrierSenseSupported = carrierSenseSupported;
		this.webSocketProtocolVersion = webSocketProtocolVersion;
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public boolean supportsCarrierSense() {
		return carrierSenseSupported;
	}

	/**
	 * True from version 4 up; the listener tests show carrier sense is polled only below this.
	 */
	public boolean isWebSocketProtocolVersionFourOrGreater() {
		return webSocketProtocolVersion >= 4;
	}

	public float getCarrierSense() {
		return carrierSense;
	}

	public void setCarrierSense(float carrierSense) {
		this.carrierSense = carrierSense;
	}

	public float getDutyCycle() {
		return dutyCycle;
	}

	public void setDutyCycle(float dutyCycle) {
		this.dutyCycle = dutyCycle;
	}
}
