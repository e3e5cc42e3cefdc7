// Stand-in for a connected radio access point and its communication adapter, which are not part of
// this project: it builds the two listeners as the adapter does, answers their poll commands with the
// levels given as arguments, and passes status frames of the access point's device through the
// duplication checker.
// Arguments: <accessPointId> <carrierSense> <dutyCycle> [<sequence number>...]

import de.eq3.cbcs.protocol.hmip.application.ApplicationHeader;
import de.eq3.cbcs.protocol.hmip.application.StatusFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.framehandling.HMIPApplicationFrameDuplicationChecker;
import de.eq3.cbcs.server.core.internal.HMIPAdapterCarrierSenseEventListener;
import de.eq3.cbcs.server.core.internal.HMIPAdapterDutyCycleEventListener;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

public class AccessPointStandIn {

	public static void main(String[] args) {
		String accessPointId = args[0];
		float carrierSense = Float.parseFloat( args[1] );
		float dutyCycle = Float.parseFloat( args[2] );

		Vertx vertx = Vertx.vertx();
		vertx.sharedData().getLocalMap( "devicemanagement.hmip.accesspoints" ).put( accessPointId, new ShareableHMIPAccessPoint( accessPointId, true, 3 ) );
		vertx.sharedData().getLocalMap( "devicemanagement.hmip.devices" ).put( accessPointId, new JsonObject() );
		vertx.eventBus().<JsonObject>consumer( "backend.notification.hmip", message -> System.out.println( "notification: " + message.body().encode() ) );

		HMIPAdapterCarrierSenseEventListener carrierSenseListener = new HMIPAdapterCarrierSenseEventListener( vertx, accessPointId );
		HMIPAdapterDutyCycleEventListener dutyCycleListener = new HMIPAdapterDutyCycleEventListener( vertx, accessPointId );
		vertx.eventBus().<JsonObject>consumer( "backend.command.hmip", message -> {
			System.out.println( "command: " + message.body().encode() );
			String commandType = message.body().getString( "commandType" );
			if ("COPROCESSOR_GET_CARRIER_SENSE".equals( commandType )) {
				carrierSenseListener.carrierSenseEvent( accessPointId, carrierSense, false );
			} else if ("COPROCESSOR_GET_DUTY_CYCLE".equals( commandType )) {
				dutyCycleListener.dutyCycleEvent( accessPointId, dutyCycle, false );
			}
		} );

		for (int i = 3; i < args.length; i++) {
			ApplicationHeader header = new ApplicationHeader( (byte) Integer.parseInt( args[i] ) );
			boolean duplicated = HMIPApplicationFrameDuplicationChecker.isFrameDuplicated( vertx, accessPointId, header, new StatusFrame( false ),
				System.currentTimeMillis() );
			System.out.println( "frame " + args[i] + ": " + (duplicated ? "duplicate" : "new") );
		}

		int period = ServiceProperties.getInt( "Adapter.DutyCyclePeriod", 1000 * 60 * 5 );
		vertx.setTimer( 3 * period + period / 2 + 1, timerId -> vertx.close() );
	}
}
