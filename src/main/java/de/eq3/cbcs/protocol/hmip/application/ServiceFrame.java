/*
 * Service frame holding only its service type; its frame type is always HMIP_APP_SERVICE.
 */
package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;

public class ServiceFrame implements IHomeMaticIPFrame {

	/**
	 * In the duplication checker's tests, frames of every one of these types are never reported as
	 * duplicates.
	 */
	public enum ServiceType {
		EMC_DATA, REPORT_TEST_RESULT, REPORT_TESTSTATUS
	}

	private final ServiceType serviceType;

	public ServiceFrame(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	@Override
	public HomeMaticIPFrameType getFrameType() {
		return HomeMaticIPFrameType.HMIP_APP_SERVICE;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}
}
