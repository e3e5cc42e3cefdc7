/*
 * Detects repeated HomeMatic IP application frames per device. It keeps one queue of recent
 * entries per device id in a Vert.x local shared map. isFrameDuplicated derives a sequence number
 * and a response flag from each frame, prunes stale entries from the head of that device's queue,
 * then either reports a match or appends the frame. removePossibleAnswerFromHistory deletes one
 * response entry for a request's sequence number, and removeDeviceHistory discards a device's
 * whole queue; all three reach the same map through one shared name.
 */
package de.eq3.cbcs.server.core.framehandling;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.ServiceFrame;
import de.eq3.cbcs.protocol.hmip.application.StatusFrame;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import io.vertx.core.Vertx;
import io.vertx.core.shareddata.LocalMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps a per device history of received application frames to detect
 * duplicates. Entries older than 45 seconds are dropped; entries older than
 * 15 seconds are also dropped while more than {@value #MAX_ENTRIES} entries
 * are kept.
 */
public class HMIPApplicationFrameDuplicationChecker {

	/** Maximum duplication timeout in ms */
	private static final long DUPLICATION_TIMEOUT = 45 * 1000; // 45 sec.

	/** Minimum duplication timeout in ms */
	private static final long MIN_DUPLICATION_TIMEOUT = 15 * 1000; // 15 sec.

	/** Maximum history entries to keep */
	private static final int MAX_ENTRIES = 50;

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger( HMIPApplicationFrameDuplicationChecker.class );

	/**
	 * Name of the local map that holds one history per device id; each method looks the map up
	 * under this name, so they all see the same histories.
	 */
	private static final String SHARED_MAP_HMIP_DEVICES_FRAME_HISTORY = "hmip.frame.history.devices";

	/**
	 * Returns true if the frame matches an entry in the device's history; otherwise records the
	 * frame with receivedTimestamp and returns false, so a second identical frame is reported.
	 * Timestamps are compared against the millisecond timeouts above.
	 */
	public static boolean isFrameDuplicated(Vertx vertx, String deviceId, ApplicationHeader header, IHomeMaticIPFrame frame,
		long receivedTimestamp) {

		LocalMap<String, ShareableDeviceFrameHistory> deviceFrameHistoryMap = vertx.sharedData().<String, ShareableDeviceFrameHistory>getLocalMap( SHARED_MAP_HMIP_DEVICES_FRAME_HISTORY );

		// Masking keeps only the low eight bits, giving 0..255; a signed byte value of -1 becomes
		// 255.
		int applicationSequenceNumber = header.getApplicationSequencenumber() & 0xFF;
		HomeMaticIPFrameType frameType = frame.getFrameType();
		boolean response = false;
		ConcurrentLinkedQueue<FrameHistoryEntry> deviceFrameHistory;

		// Answers count as responses, status frames count only when they carry a piggybacked ACK,
		// and every other frame type does not.
		response = (frameType == HomeMaticIPFrameType.HMIP_APP_ANSWER);

		if (frameType == HomeMaticIPFrameType.HMIP_APP_STATUS) {
			response = ((StatusFrame) frame).isPiggybackAppACK();
		}

		if (frameType == HomeMaticIPFrameType.HMIP_APP_SERVICE) {
			if (frame instanceof ServiceFrame) {
				// These service types return before the history is read or created, so they are
				// never recorded and never reported as duplicates.
				switch (((ServiceFrame) frame).getServiceType()) {
					case EMC_DATA:
					case REPORT_TEST_RESULT:
					case REPORT_TESTSTATUS:
						// duplication check not required
						return false;
					default:
						break;
				}
			}
		}

		// An empty history is created and stored on the first checked frame of a device.
		if (deviceFrameHistoryMap.get( deviceId ) != null) {
			deviceFrameHistory = deviceFrameHistoryMap.get( deviceId ).getFrameHistory();
		} else {
			ShareableDeviceFrameHistory sdfh = new ShareableDeviceFrameHistory( deviceId );
			deviceFrameHistoryMap.put( deviceId, sdfh );
			deviceFrameHistory = sdfh.getFrameHistory();
		}

		// drop entries older than 45 seconds, or older than 15 seconds while
		// more than 50 entries are kept
		if (deviceFrameHistory.size() > 0) {
			FrameHistoryEntry firstEntry = deviceFrameHistory.peek();

			// Entries are appended in arrival order, so pruning stops at the first head entry
			// still in range. Example: an entry stamped 0 is dropped when a frame arrives at
			// 46000. With 51 entries it is also dropped at 20000, since 15000 < 20000, but with 50
			// entries it stays.
			while (firstEntry != null
				&& ((firstEntry.getTimestamp() + DUPLICATION_TIMEOUT) < receivedTimestamp
					|| ((firstEntry.getTimestamp() + MIN_DUPLICATION_TIMEOUT) < receivedTimestamp && deviceFrameHistory.size() > MAX_ENTRIES))) {
				// remove the first element

				deviceFrameHistory.poll();

				if (deviceFrameHistory.size() <= 0) {
					break;
				} else {
					firstEntry = deviceFrameHistory.peek();
				}
			}
		}

		// The first matching entry ends the check; the duplicate is not added again, so the
		// original entry's timestamp keeps governing its expiry.
		for (FrameHistoryEntry frameHistoryEntry : deviceFrameHistory) {
			if (frameHistoryEntry.isDuplicate( applicationSequenceNumber, frameType, response )) {

				if (logger.isTraceEnabled()) {
					logger.trace( "Frame with appSequenceNumber: {}, frameType: {} and response: {} is duplicate to a frame from {}",
						applicationSequenceNumber, frameType.toString(),
						response, new SimpleDateFormat( "HH:mm:ss" ).format( new Date( frameHistoryEntry.getTimestamp() ) ) );
				}

				return true;
			}
		}

		deviceFrameHistory.add( new FrameHistoryEntry( applicationSequenceNumber, frameType, response, receivedTimestamp ) );
		return false;
	}

	/**
	 * Deletes the first entry that has the request's sequence number and is flagged as a response,
	 * so that entry no longer matches in isFrameDuplicated. Does nothing if the device has no
	 * history.
	 */
	public static void removePossibleAnswerFromHistory(Vertx vertx, String accessPointId, String deviceId, ApplicationHeader requestHeader) {
		LocalMap<String, ShareableDeviceFrameHistory> deviceFrameHistoryMap = vertx.sharedData().<String, ShareableDeviceFrameHistory>getLocalMap( SHARED_MAP_HMIP_DEVICES_FRAME_HISTORY );

		if (deviceFrameHistoryMap.get( deviceId ) != null) {
			ConcurrentLinkedQueue<FrameHistoryEntry> deviceFrameHistory = deviceFrameHistoryMap.get( deviceId ).getFrameHistory();

			int applicationSequenceNumber = requestHeader.getApplicationSequencenumber() & 0xFF;
			FrameHistoryEntry entryToRemove = null;

			for (FrameHistoryEntry frameHistoryEntry : deviceFrameHistory) {
				if (frameHistoryEntry.getSequenceNumber() == applicationSequenceNumber && frameHistoryEntry.isResponse()) {
					entryToRemove = frameHistoryEntry;
					logger.debug( "AP {}: Remove possible respone from history of suspended frame {}",
						accessPointId, requestHeader.toString() );
					break;
				}
			}

			if (entryToRemove != null) {
				deviceFrameHistory.remove( entryToRemove );
			}
		}
	}

	/**
	 * Discards the device's whole history; exclusion only selects the word written to the debug
	 * log.
	 */
	public static void removeDeviceHistory(Vertx vertx, String accessPointId, String deviceId, boolean exclusion) {
		LocalMap<String, ShareableDeviceFrameHistory> deviceFrameHistoryMap = vertx.sharedData().<String, ShareableDeviceFrameHistory>getLocalMap( SHARED_MAP_HMIP_DEVICES_FRAME_HISTORY );

		if (deviceFrameHistoryMap.get( deviceId ) != null) {
			deviceFrameHistoryMap.remove( deviceId );
			logger.debug( "AP {}: Clear frame history of device {} during {}", accessPointId, deviceId, exclusion ? "exlusion" : "inclusion" );
		}
	}
}
