package ej.event;

/**
 * Events Queue (FIFO) mock. Provides methods to add event in the FIFO.
 */
public class EventQueueMock {

	/**
	 * Maximum value for an event simple type. Its size must be coded on 7 bits.
	 */
	private static final int MAX_TYPE_ID = 0x7F;

	/**
	 * Maximum value for an event data. Its size must be coded on 24 bits.
	 */
	private static final int INT_24_BITS = 0x00FFFFFF;

	/**
	 * No error during the call of a native function.
	 */
	private static final int NO_ERR = 0;

	/**
	 * Wrong arguments in parameter during the call of a native function.
	 */
	private static final int ERR_WRONG_ARGS = -1;

	/**
	 * FIFO full error during the call of a native function.
	 */
	private static final int ERR_FIFO_FULL = -2;

	/**
	 * No instantiator for this class.
	 */
	private EventQueueMock() {
	}

	/**
	 * Adds an event to the FIFO queue. This event has a non extended event structure in the queue.
	 * 
	 * @param type
	 *            The event type. Must be coded on 7 bits
	 * @param data
	 *            The event piece of information. Must be coded on 24 bits.
	 * @return <ul>
	 *         <li>0 if event was successfully added to the FIFO byte buffer</li>
	 *         <li>-1 if wrong call arguments (<code>type</code> or <code>data</code> size)</li>
	 *         <li>-2 if error during the adding of the event to the FIFO (e.g. not enough space in the FIFO to contain
	 *         the new set of bytes)</li>
	 *         </ul>
	 */
	public static int offerEvent(int type, int data) {

		// Check arguments validity.
		if (!EventQueueMock.checkArgumentValues(type, data)) {
			// Invalid arguments are rejected before the queue is touched, so nothing is enqueued.
			return EventQueueMock.ERR_WRONG_ARGS;
		}

		// Send event to event queue (short event).
		if(EventQueueNatives.offerEvent(type, data)){
			return EventQueueMock.NO_ERR;
		}
		// Any refusal by the natives is reported as a full FIFO.
		return EventQueueMock.ERR_FIFO_FULL;
	}

	/**
	 * Adds an event to the FIFO queue. This event has an extended structure. The event data size can be higher than 24
	 * bits. The extended data are then passed by reference.
	 * 
	 * @param type
	 *            The event type. Must be coded on 7 bits.
	 * @param data
	 *            The reference of the event piece of information. Its length must be less or equal to the FIFO queue
	 *            byte buffer size. Cannot be null
	 * @param dataLength
	 *            The event piece of information size in bytes. Its size must be coded on 24 bits.
	 * @return <ul>
	 *         <li>0 if event was successfully added to the FIFO byte buffer</li>
	 *         <li>-1 if wrong call arguments (<code>type</code> or <code>dataLength</code> size)</li>
	 *         <li>-2 if error during the adding of the event to the FIFO (e.g. not enough space in the FIFO to contain
	 *         the new set of bytes)</li>
	 *         </ul>
	 */
	public static int offerExtendedEvent(int type, byte[] data, int dataLength) {

		// Check arguments validity.
		if (!EventQueueMock.checkArgumentValues(type, dataLength)) {
			// Only the declared length is range-checked here. The data array itself is passed on
			// to be copied into the event.
			return EventQueueMock.ERR_WRONG_ARGS;
		}

		// Send extended event to event queue (long event).
		if(EventQueueNatives.offerExtendedEvent(type, data, dataLength)){
			return EventQueueMock.NO_ERR;
		}
		return EventQueueMock.ERR_FIFO_FULL;
	}

	/**
	 * Checks validity of the event type and its data.
	 * <ul>
	 * <li>Event type must be positive and lower or equal to 7 bits maximum encoding: {@link #MAX_TYPE_ID}</li>
	 * <li>Event data must be lower or equal to 24 bits maximum encoding: {@link #INT_24_BITS}</li>
	 * </ul>
	 * 
	 * @param type
	 *            The event type
	 * @param data
	 *            The event data
	 * @return <code>true</code>if all parameters are valid <code>false</code> if at least one parameter is invalid.
	 */
	private static boolean checkArgumentValues(int type, int data) {

		// Check the validity of the event type (size over than 7 bits).
		if (type<0||type>EventQueueMock.MAX_TYPE_ID) {
			// Types 0..127 fill exactly the 7-bit field at bits 30..24 of the message.
			return false;
		}
		// Check the validity of the event data (size over than 24 bits).
		if ((data&EventQueueMock.INT_24_BITS) != data) {
			// The mask test rejects negative values and anything above 0xFFFFFF. Example:
			// 0x01000000 masks to 0, and -1 masks to 0xFFFFFF, so neither equals its input.
			return false;
		}
		// Return a valid result.
		return true;
	}
}
