/*
 * Callback receiving one access point's duty cycle value and whether that value is rising.
 */
package de.eq3.cbcs.lib.communicationadapter;

public interface IDutyCycleEventListener {

	void dutyCycleEvent(String accessPointId, float dutyCycle, boolean dutyCycleRising);
}
