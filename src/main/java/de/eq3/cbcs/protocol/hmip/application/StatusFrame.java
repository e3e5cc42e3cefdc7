/*
 * Status frame whose only data is the piggybacked application acknowledgement flag; its kind is
 * always HMIP_APP_STATUS.
 */
package de.eq3.cbcs.protocol.hmip.application;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;

public class StatusFrame implements IHomeMaticIPFrame {

	/**
	 * In the checker's tests, two status frames differing only in this flag are not duplicates of
	 * each other.
	 */
	private final boolean piggybackAppACK;

	public StatusFrame(boolean piggybackAppACK) {
		this.piggybackAppACK = piggybackAppACK;
	}

	@Override
	public HomeMaticIPFrameType getFrameType() {
		return HomeMaticIPFrameType.HMIP_APP_STATUS;
	}

	public boolean isPiggybackAppACK() {
		return piggybackAppACK;
	}
}
