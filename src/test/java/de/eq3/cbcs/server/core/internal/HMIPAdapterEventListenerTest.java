/*
 * Tests the carrier sense and duty cycle listeners on a fresh Vert.x instance per test, collecting
 * every command and notification published on the two backend addresses into queues. Access points
 * and their device entries are put into the shared local maps by hand before a listener is built.
 */
package de.eq3.cbcs.server.core.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HMIPAdapterEventListenerTest {

	private Vertx vertx;

	private final BlockingQueue<JsonObject> commands = new LinkedBlockingQueue<>();

	private final BlockingQueue<JsonObject> notifications = new LinkedBlockingQueue<>();

	@BeforeEach
	void start() {
		// Set before each test; being a system property, it stays set for any later code in the
		// same JVM.
		System.setProperty( "Adapter.DutyCyclePeriod", "50" );
		vertx = Vertx.vertx();
		vertx.eventBus().<JsonObject>consumer( "backend.command.hmip", message -> commands.add( message.body() ) );
		vertx.eventBus().<JsonObject>consumer( "backend.notification.hmip", message -> notifications.add( message.body() ) );
	}

	@AfterEach
	void close() {
		vertx.close();
	}

	private ShareableHMIPAccessPoint addAccessPoint(String accessPointId, int webSocketProtocolVersion) {
		ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint( accessPointId, true, webSocketProtocolVersion );
		vertx.sharedData().getLocalMap( "devicemanagement.hmip.accesspoints" ).put( accessPointId, accessPoint );
		// An empty device entry under the access point id lets channel updates for the access
		// point find a device; an unknown device gets no channel update.
		vertx.sharedData().getLocalMap( "devicemanagement.hmip.devices" ).put( accessPointId, new JsonObject() );
		return accessPoint;
	}

	private static JsonObject next(BlockingQueue<JsonObject> queue) throws InterruptedException {
		// Waits at most 300 ms and gives null when nothing arrived, which assertNull uses to prove
		// silence.
		return queue.poll( 300, TimeUnit.MILLISECONDS );
	}

	private JsonObject channelStatus(String deviceId) {
		// Channel 0 of the device stored under this id, where the listeners' level updates land.
		return vertx.sharedData().<String, JsonObject>getLocalMap( "devicemanagement.hmip.devices" ).get( deviceId ).getJsonObject( "0" );
	}

	@Test
	void carrierSenseIsPolledOnlyBelowProtocolVersionFour() throws InterruptedException {
		addAccessPoint( "AP3", 3 );
		addAccessPoint( "AP4", 4 );
		new HMIPAdapterCarrierSenseEventListener( vertx, "AP4" );
		new HMIPAdapterCarrierSenseEventListener( vertx, "AP3" );
		// AP4 was built first, yet the first command names AP3, as version 4 and above gets no
		// carrier sense poll.
		JsonObject command = next( commands );
		assertEquals( "AP3", command.getString( "accessPointId" ) );
		assertEquals( "COPROCESSOR_GET_CARRIER_SENSE", command.getString( "commandType" ) );
		// After AP3 leaves the map, commands already under way get 50 ms and are cleared, and then
		// none may come within 300 ms.
		vertx.sharedData().getLocalMap( "devicemanagement.hmip.accesspoints" ).remove( "AP3" );
		Thread.sleep( 50 );
		commands.clear();
		assertNull( next( commands ) );
	}

	@Test
	void carrierSenseEventIsStoredAndNotified() throws InterruptedException {
		ShareableHMIPAccessPoint accessPoint = addAccessPoint( "AP", 3 );
		// The event stores the level, then publishes a carrier sense notification followed by a
		// device channel event.
		new HMIPAdapterCarrierSenseEventListener( vertx, "AP" ).carrierSenseEvent( "AP", 12.5f, true );
		assertEquals( 12.5f, accessPoint.getCarrierSense() );
		JsonObject notification = next( notifications );
		assertEquals( "CARRIER_SENSE_EVENT", notification.getString( "notificationType" ) );
		assertEquals( 12.5f, notification.getFloat( "carrierSense" ) );
		notification = next( notifications );
		assertEquals( "DEVICE_CHANNEL_EVENT", notification.getString( "notificationType" ) );
		// The level is also merged into channel 0 of the access point's own device entry as
		// CARRIER_SENSE_LEVEL.
		assertEquals( 12.5, notification.getJsonObject( "channelStatus" ).getDouble( "CARRIER_SENSE_LEVEL" ) );
		assertEquals( 12.5, channelStatus( "AP" ).getDouble( "CARRIER_SENSE_LEVEL" ) );
	}

	@Test
	void dutyCycleIsPolledForAnyAccessPoint() throws InterruptedException {
		addAccessPoint( "AP4", 4 );
		// A version 4 access point still gets duty cycle polls, unlike carrier sense.
		new HMIPAdapterDutyCycleEventListener( vertx, "AP4" );
		JsonObject command = next( commands );
		assertEquals( "AP4", command.getString( "accessPointId" ) );
		assertEquals( "COPROCESSOR_GET_DUTY_CYCLE", command.getString( "commandType" ) );
	}

	@Test
	void dutyCycleEventNotifiesHighestOfAllAccessPoints() throws InterruptedException {
		ShareableHMIPAccessPoint accessPoint = addAccessPoint( "AP", 3 );
		addAccessPoint( "busy", 3 ).setDutyCycle( 60f );
		// AP reports 40 while busy holds 60, so the notification carries the maximum, 60, while
		// AP's own stored level and channel status stay 40.
		new HMIPAdapterDutyCycleEventListener( vertx, "AP" ).dutyCycleEvent( "AP", 40f, true );
		assertEquals( 40f, accessPoint.getDutyCycle() );
		JsonObject notification = next( notifications );
		assertEquals( "DUTY_CYCLE_EVENT", notification.getString( "notificationType" ) );
		assertEquals( 60f, notification.getFloat( "dutyCycle" ) );
		assertEquals( "DEVICE_CHANNEL_EVENT", next( notifications ).getString( "notificationType" ) );
		assertEquals( 40.0, channelStatus( "AP" ).getDouble( "DUTY_CYCLE_LEVEL" ) );
	}

	@Test
	void unknownAccessPointAndDeviceGetNoNotification() throws InterruptedException {
		// Nothing is stored under unknown, so neither notification is published.
		new HMIPAdapterDutyCycleEventListener( vertx, "unknown" ).dutyCycleEvent( "unknown", 40f, true );
		assertNull( next( notifications ) );
	}
}
