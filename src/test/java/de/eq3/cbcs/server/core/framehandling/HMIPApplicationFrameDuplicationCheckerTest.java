/*
 * Tests the duplicate check on one Vert.x instance shared by the whole class, so each test uses
 * its own device id to keep histories apart. The last argument of isFrameDuplicated is the time in
 * milliseconds, letting the tests step time without waiting. The tests show a frame counts as a
 * duplicate when the same device saw the same sequence number, frame type and response flag and
 * that entry has not aged out.
 */
package de.eq3.cbcs.server.core.framehandling;

import static de.eq3.cbcs.server.core.framehandling.HMIPApplicationFrameDuplicationChecker.isFrameDuplicated;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.ServiceFrame;
import de.eq3.cbcs.protocol.hmip.application.StatusFrame;

import io.vertx.core.Vertx;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class HMIPApplicationFrameDuplicationCheckerTest {

	private static final Vertx vertx = Vertx.vertx();

	/**
	 * Any lambda returning a frame type is a frame, since IHomeMaticIPFrame has one abstract
	 * method.
	 */
	private static final IHomeMaticIPFrame ANSWER = () -> HomeMaticIPFrameType.HMIP_APP_ANSWER;

	private static final StatusFrame STATUS = new StatusFrame( false );

	@AfterAll
	static void close() {
		vertx.close();
	}

	private static ApplicationHeader header(int sequenceNumber) {
		// The cast keeps the low eight bits, so header(255) and header(-1) carry the same sequence
		// number.
		return new ApplicationHeader( (byte) sequenceNumber );
	}

	@Test
	void repeatedFrameIsDuplicate() {
		assertFalse( isFrameDuplicated( vertx, "dup", header( 5 ), STATUS, 0 ) );
		// Repeated one millisecond later on the same device it is a duplicate; device other has
		// its own history.
		assertTrue( isFrameDuplicated( vertx, "dup", header( 5 ), STATUS, 1 ) );
		assertFalse( isFrameDuplicated( vertx, "other", header( 5 ), STATUS, 1 ) );
	}

	@Test
	void removedAnswerIsAcceptedAgainButRequestIsKept() {
		isFrameDuplicated( vertx, "answer", header( -1 ), ANSWER, 0 );
		isFrameDuplicated( vertx, "answer", header( 9 ), STATUS, 0 );
		// Sequence 255 matches the answer stored as -1, both being the same byte, so that entry is
		// removed; at sequence 9 only a status frame is stored, and it stays.
		HMIPApplicationFrameDuplicationChecker.removePossibleAnswerFromHistory( vertx, "ap", "answer", header( 255 ) );
		HMIPApplicationFrameDuplicationChecker.removePossibleAnswerFromHistory( vertx, "ap", "answer", header( 9 ) );
		assertFalse( isFrameDuplicated( vertx, "answer", header( -1 ), ANSWER, 1 ) );
		assertTrue( isFrameDuplicated( vertx, "answer", header( 9 ), STATUS, 1 ) );
	}

	@Test
	void removedDeviceHistoryForgetsFrames() {
		isFrameDuplicated( vertx, "removed", header( 5 ), STATUS, 0 );
		// Dropping the device's history makes the same frame new again.
		HMIPApplicationFrameDuplicationChecker.removeDeviceHistory( vertx, "ap", "removed", true );
		assertFalse( isFrameDuplicated( vertx, "removed", header( 5 ), STATUS, 1 ) );
	}

	@Test
	void responseFlagAndFrameTypeArePartOfTheKey() {
		// Three frames share sequence 5 but differ in response flag or frame type, so only the
		// repeated StatusFrame(true) is a duplicate.
		assertFalse( isFrameDuplicated( vertx, "key", header( 5 ), STATUS, 0 ) );
		assertFalse( isFrameDuplicated( vertx, "key", header( 5 ), new StatusFrame( true ), 0 ) );
		assertFalse( isFrameDuplicated( vertx, "key", header( 5 ), ANSWER, 0 ) );
		assertTrue( isFrameDuplicated( vertx, "key", header( 5 ), new StatusFrame( true ), 0 ) );
	}

	@Test
	void exemptServiceFramesAreNeverRecorded() {
		for (ServiceFrame.ServiceType serviceType : ServiceFrame.ServiceType.values()) {
			ServiceFrame frame = new ServiceFrame( serviceType );
			// Even an identical second call at the same time counts as new, for every service
			// type.
			assertFalse( isFrameDuplicated( vertx, "service", header( 5 ), frame, 0 ) );
			assertFalse( isFrameDuplicated( vertx, "service", header( 5 ), frame, 0 ) );
		}
	}

	@Test
	void entriesOlderThan45SecondsAreDropped() {
		isFrameDuplicated( vertx, "old", header( 5 ), STATUS, 0 );
		// At exactly 45000 ms the entry is still kept and at 45001 it is gone, so the limit is
		// inclusive.
		assertTrue( isFrameDuplicated( vertx, "old", header( 5 ), STATUS, 45000 ) );
		assertFalse( isFrameDuplicated( vertx, "old", header( 5 ), STATUS, 45001 ) );
	}

	@Test
	void entriesOlderThan15SecondsAreDroppedOnlyOverFiftyEntries() {
		// Sequence numbers 0 to 49 at time 0 fill the history to fifty entries.
		for (int sequenceNumber = 0; sequenceNumber < 50; sequenceNumber++) {
			isFrameDuplicated( vertx, "full", header( sequenceNumber ), STATUS, 0 );
		}
		// With no more than fifty entries, entries 15001 ms old are still kept.
		assertTrue( isFrameDuplicated( vertx, "full", header( 0 ), STATUS, 15001 ) );
		// Sequence 50 is new and takes the history past fifty entries.
		isFrameDuplicated( vertx, "full", header( 50 ), STATUS, 15001 );
		// Now entries older than 15 seconds are dropped, so sequence 0, 15002 ms old, is new
		// again.
		assertFalse( isFrameDuplicated( vertx, "full", header( 0 ), STATUS, 15002 ) );
	}
}
