package ej.event;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Event Queue (FIFO) natives.
 */
public class EventQueueNatives {
	
	private static final int EVENT_QUEUE_SIZE = 100; 
	/**
	 * The queue holds at most 100 events. When it is full, offer() returns false, which
	 * EventQueueMock reports as ERR_FIFO_FULL.
	 */
	private static final Queue<Event> EVENT_QUEUE = new LinkedBlockingQueue<>(EVENT_QUEUE_SIZE);

	/**
	 * The current read extended event. Only used for an extended event.
	 */
	private static Event currentExtendedEvent;
	
	/**
	 * No instantiator for this class.
	 */
	private EventQueueNatives() {
	}
	
	public static void initialize() {	
		currentExtendedEvent = null;
	}
	
	public static boolean offerEvent(int type, int data) {
		boolean messageSent = false;
		// Send event to event queue (short event).
		Event event = new Event(false, type, data, null, 0);
		// The queue's own monitor is used for wait/notifyAll, so offering must hold it to wake a
		// thread blocked in waitEvent().
		synchronized (EVENT_QUEUE) {
			messageSent = EVENT_QUEUE.offer(event);
			EVENT_QUEUE.notifyAll();			
		}
		return messageSent;
	}
	
	public static boolean offerExtendedEvent(int type, byte[] data, int length) {
		boolean messageSent = false;
		// Send event to event queue (extended event).
		Event event = new Event(true, type, 0,  data, length);
		synchronized (EVENT_QUEUE) {
			messageSent = EVENT_QUEUE.offer(event);
			EVENT_QUEUE.notifyAll();
		}
		return messageSent;
	}
	
	public static int waitEvent() {
		boolean interrupted = false;
		synchronized (EVENT_QUEUE) {
			while (true) {
				Event event = EVENT_QUEUE.poll();
				if (event != null) {
					if (interrupted) {
						Thread.currentThread().interrupt();
					}
					if (!event.isExtended()) {
						return event.getMessage();
					} else {
						// The extended event stays current, so the nativeRead* methods read its
						// data until endReadExtendedData().
						currentExtendedEvent = event;
						return event.getMessage();
					}
				}
				try {
					// wait() releases the monitor while blocked. The loop polls again after every
					// wakeup, including spurious ones.
					EVENT_QUEUE.wait();
				} catch (InterruptedException e) {
					// The interrupt is kept and the loop keeps waiting, so this method only returns
					// with an event. The flag is restored then: restored here, it would make every
					// later wait() throw at once while the monitor stays held.
					interrupted = true;
				}
			}
		}
	}

	
	public static void startReadExtendedData(int dataLength) {	
		// dataLength is not used. Reading restarts at offset 0 of the current extended event.
		currentExtendedEvent.startRead();
	}
	
	public static void endReadExtendedData() {
		currentExtendedEvent = null;
	}

	
	public static boolean nativeReadBoolean() throws IOException {
		// Any nonzero byte reads as true.
		return currentExtendedEvent.readOneByte() != 0;
	}

	
	public static byte nativeReadByte() throws IOException {
		return currentExtendedEvent.readOneByte();
	}
	
	
	public static char nativeReadChar() throws IOException {
		// A char is an unsigned 16-bit value, so the value from readTwoBytes() is kept unchanged.
		return (char) currentExtendedEvent.readTwoBytes();
	}
	
	
	public static double nativeReadDouble() throws IOException {
		return Double.longBitsToDouble(currentExtendedEvent.readEightBytes());
	}
	
	
	public static float nativeReadFloat() throws IOException {
		return Float.intBitsToFloat(currentExtendedEvent.readFourBytes());
	}
	
	
	public static int nativeRead(byte[] b, int off, int len) throws IOException {
		return currentExtendedEvent.read(b, off, len);
	}
	
	
	public static int nativeReadInt() throws IOException {
		return currentExtendedEvent.readFourBytes();
	}
	
	
	public static long nativeReadLong() throws IOException {
		return currentExtendedEvent.readEightBytes();
	}
	
	
	public static short nativeReadShort() throws IOException {
		// The cast reinterprets the 16 bits as signed. Example: 0xFFFF becomes -1.
		return (short) currentExtendedEvent.readTwoBytes();
	}
	
	
	public static int nativeReadUnsignedByte() throws IOException {
		// Masking gives 0..255. Example: byte -1 becomes 255.
		return currentExtendedEvent.readOneByte() & 0xFF;
	}
	
	
	public static int nativeReadUnsignedShort() throws IOException {
		return currentExtendedEvent.readTwoBytes();
	}
	
	
	public static int nativeSkipBytes(int n) {
		return currentExtendedEvent.skipBytes(n);
	}
	
	
	public static int nativeAvailable() {
		return currentExtendedEvent.available();
	}
	
}
