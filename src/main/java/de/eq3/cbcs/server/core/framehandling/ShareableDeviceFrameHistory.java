package de.eq3.cbcs.server.core.framehandling;

import io.vertx.core.shareddata.Shareable;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A device's frame history; the local map hands out this same instance, so the queue is changed in
 * place.
 */
public class ShareableDeviceFrameHistory implements Shareable {

	private final String deviceId;

	/**
	 * A concurrent queue, because getFrameHistory hands out this instance and callers change it in
	 * place.
	 */
	private final ConcurrentLinkedQueue<FrameHistoryEntry> frameHistory = new ConcurrentLinkedQueue<>();

	public ShareableDeviceFrameHistory(String deviceId) {
		this.deviceId = deviceId;
	}

	public ConcurrentLinkedQueue<FrameHistoryEntry> getFrameHistory() {
		return frameHistory;
	}
}
