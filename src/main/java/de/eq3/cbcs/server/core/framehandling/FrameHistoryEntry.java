/*
 * One remembered frame of a device's history: sequence number, frame type and response flag form
 * its key, and the timestamp records when it was seen.
 */
package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;

public class FrameHistoryEntry {

	private final int sequenceNumber;

	private final HomeMaticIPFrameType frameType;

	private final boolean response;

	private final long timestamp;

	public FrameHistoryEntry(int sequenceNumber, HomeMaticIPFrameType frameType, boolean response, long timestamp) {
		this.sequenceNumber = sequenceNumber;
		this.frameType = frameType;
		this.response = response;
		this.timestamp = timestamp;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public boolean isResponse() {
		return response;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Compares the key only and ignores the timestamp, so callers must judge the entry's age
	 * themselves; frame types are enum constants, so == is enough to compare them.
	 */
	public boolean isDuplicate(int sequenceNumber, HomeMaticIPFrameType frameType, boolean response) {
		return this.sequenceNumber == sequenceNumber && this.frameType == frameType && this.response == response;
	}
}
