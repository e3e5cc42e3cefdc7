/*
 * The three application frame kinds; frame classes report theirs through getFrameType.
 */
package de.eq3.cbcs.protocol.hmip;

public enum HomeMaticIPFrameType {
	HMIP_APP_ANSWER, HMIP_APP_STATUS, HMIP_APP_SERVICE
}
