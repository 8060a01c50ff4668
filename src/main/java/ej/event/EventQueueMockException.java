package ej.event;

/**
 * Exceptions types to be returned by the Event Queue Mock.
 */
public class EventQueueMockException extends RuntimeException {

	/**
	 * Less than 2 bytes remaining exception type.
	 */
	public static final int LESS_THAN_2_BYTES_REMAINING = -8;

	/**
	 * Less than 4 bytes remaining exception type.
	 */
	public static final int LESS_THAN_4_BYTES_REMAINING = -9;

	/**
	 * Less than 8 bytes remaining exception type.
	 */
	public static final int LESS_THAN_8_BYTES_REMAINING = -10;

	/**
	 * Provided buffer too small exception type.
	 */
	public static final int BUFFER_TOO_SMALL = -11;

	/**
	 * No remaining bytes exception type.
 	*/
	public static final int NO_REMAINING_BYTE = -12;

	/**
	 * No instantiator for this class.
	 */
	private EventQueueMockException() {
	}
}
