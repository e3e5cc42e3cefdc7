/*
 * A frame exposes only its kind, and with one abstract method a lambda can implement it.
 */
package de.eq3.cbcs.protocol.hmip;

public interface IHomeMaticIPFrame {

	HomeMaticIPFrameType getFrameType();
}
