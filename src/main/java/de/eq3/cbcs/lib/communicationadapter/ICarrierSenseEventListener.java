/*
 * Callback receiving one access point's carrier sense value and whether that value is rising.
 */
package de.eq3.cbcs.lib.communicationadapter;

public interface ICarrierSenseEventListener {

	void carrierSenseEvent(String accessPointId, float carrierSense, boolean carrierSenseRising);
}
