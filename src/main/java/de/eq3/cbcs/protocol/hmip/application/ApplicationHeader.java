/*
 * Immutable holder of one application sequence number, kept as a signed byte.
 */
package de.eq3.cbcs.protocol.hmip.application;

public class ApplicationHeader {

	private final byte applicationSequencenumber;

	public ApplicationHeader(byte applicationSequencenumber) {
		this.applicationSequencenumber = applicationSequencenumber;
	}

	public byte getApplicationSequencenumber() {
		return applicationSequencenumber;
	}

	@Override
	public String toString() {
		// Masking with 0xFF prints the byte unsigned, so a stored -1 shows as 255.
		return "ApplicationHeader [applicationSequencenumber=" + (applicationSequencenumber & 0xFF) + "]";
	}
}
