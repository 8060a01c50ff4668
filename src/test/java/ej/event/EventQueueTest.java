package ej.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.Timeout;

/**
 * Tests the event queue through {@link EventQueueMock} and {@link EventQueueNatives}, as the simulator joins them. The
 * queue is static: each test leaves it empty.
 */
public class EventQueueTest {

	/**
	 * A wait that never returns, or that keeps the queue's monitor, fails the tests instead of hanging them.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(5);

	@Before
	public void setUp() {
		EventQueueNatives.initialize();
	}

	@Test
	public void offerEvent() {
		assertEquals(0, EventQueueMock.offerEvent(5, 0x1234));
		assertEquals(0x05001234, EventQueueNatives.waitEvent());

		// Refused events queue nothing, or the queue would be full before 100 more.
		assertEquals(-1, EventQueueMock.offerEvent(-1, 0));
		assertEquals(-1, EventQueueMock.offerEvent(128, 0));
		assertEquals(-1, EventQueueMock.offerEvent(5, 0x01000000));
		assertEquals(-1, EventQueueMock.offerEvent(5, -1));
		for (int i = 0; i < 100; i++) {
			assertEquals(0, EventQueueMock.offerEvent(1, i));
		}
		assertEquals(-2, EventQueueMock.offerEvent(1, 100));
		for (int i = 0; i < 100; i++) {
			assertEquals(0x01000000 | i, EventQueueNatives.waitEvent());
		}
	}

	@Test
	public void offerExtendedEvent() throws IOException {
		byte[] data = { 1, 2, 3 };
		assertEquals(0, EventQueueMock.offerExtendedEvent(0x7f, data, 3));
		data[0] = 9;
		assertEquals(0xff000003, EventQueueNatives.waitEvent());
		EventQueueNatives.startReadExtendedData(3);
		assertEquals(1, EventQueueNatives.nativeReadByte());
		EventQueueNatives.endReadExtendedData();

		assertEquals(-1, EventQueueMock.offerExtendedEvent(128, data, 3));
		assertEquals(-1, EventQueueMock.offerExtendedEvent(1, data, 0x01000000));
	}

	@Test
	public void waitEvent() throws InterruptedException {
		Thread waiter = Thread.currentThread();
		Thread poster = new Thread(() -> {
			while (waiter.getState() != Thread.State.WAITING) {
				Thread.yield();
			}
			// An interrupt on the empty queue neither ends the wait nor is lost: the waiter waits
			// again before any event comes.
			waiter.interrupt();
			while (waiter.isInterrupted() || waiter.getState() != Thread.State.WAITING) {
				Thread.yield();
			}
			EventQueueMock.offerEvent(1, 1);
			EventQueueMock.offerEvent(2, 2);
		});
		poster.start();
		assertEquals(0x01000001, EventQueueNatives.waitEvent());
		assertTrue(Thread.interrupted());
		assertEquals(0x02000002, EventQueueNatives.waitEvent());
		poster.join();
	}

	@Test
	public void typedReads() throws IOException {
		// 2-, 4- and 8-byte values are aligned on their size.
		ByteBuffer buffer = ByteBuffer.allocate(40).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1).put((byte) -5).put((byte) 0xf0);
		buffer.putChar(4, 'Z').putShort(6, (short) -2).putShort(8, (short) 0xfffe);
		buffer.putInt(12, 0x12345678).putFloat(16, 1.5f).putLong(24, 0x123456789abcdefL).putDouble(32, -2.25);
		read(buffer.array(), 40);
		assertTrue(EventQueueNatives.nativeReadBoolean());
		assertEquals(-5, EventQueueNatives.nativeReadByte());
		assertEquals(0xf0, EventQueueNatives.nativeReadUnsignedByte());
		assertEquals('Z', EventQueueNatives.nativeReadChar());
		assertEquals(-2, EventQueueNatives.nativeReadShort());
		assertEquals(0xfffe, EventQueueNatives.nativeReadUnsignedShort());
		assertEquals(0x12345678, EventQueueNatives.nativeReadInt());
		assertEquals(1.5f, EventQueueNatives.nativeReadFloat(), 0);
		assertEquals(0x123456789abcdefL, EventQueueNatives.nativeReadLong());
		assertEquals(-2.25, EventQueueNatives.nativeReadDouble(), 0);

		assertFails(-12, EventQueueNatives::nativeReadByte);
		assertFails(-8, EventQueueNatives::nativeReadShort);
		assertFails(-9, EventQueueNatives::nativeReadInt);
		assertFails(-10, EventQueueNatives::nativeReadLong);
		EventQueueNatives.endReadExtendedData();

		// After one byte, the padding leaves too few bytes.
		assertPaddedReadFails(3, -8, EventQueueNatives::nativeReadShort);
		assertPaddedReadFails(7, -9, EventQueueNatives::nativeReadInt);
		assertPaddedReadFails(9, -10, EventQueueNatives::nativeReadLong);
	}

	@Test
	public void blockReads() throws IOException {
		read(new byte[] { 1, 2, 3, 4, 5, 6 }, 6);
		byte[] b = new byte[6];
		assertEquals(3, EventQueueNatives.nativeRead(b, 2, 3));
		assertArrayEquals(new byte[] { 0, 0, 1, 2, 3, 0 }, b);
		assertFails(-12, () -> EventQueueNatives.nativeRead(b, 0, 4));
		assertFails(-11, () -> EventQueueNatives.nativeRead(b, 4, 3));
		EventQueueNatives.endReadExtendedData();

		Event event = new Event(true, 1, 0, new byte[] { 1, 2, 3, 4 }, 4);
		event.startRead();
		event.readOneByte();
		assertFails(-11, () -> event.readFully(new byte[2]));
		byte[] all = new byte[3];
		assertEquals(3, event.readFully(all));
		assertArrayEquals(new byte[] { 2, 3, 4 }, all);
		assertFails(-12, () -> event.readFully(all));
	}

	@Test
	public void skipAndAvailable() throws IOException {
		read(new byte[] { 1, 2, 3, 4, 5 }, 5);
		assertEquals(5, EventQueueNatives.nativeAvailable());
		assertEquals(0, EventQueueNatives.nativeSkipBytes(2));
		assertEquals(3, EventQueueNatives.nativeAvailable());
		assertEquals(-1, EventQueueNatives.nativeSkipBytes(4));
		assertEquals(3, EventQueueNatives.nativeAvailable());
		assertEquals(3, EventQueueNatives.nativeReadByte());
		EventQueueNatives.endReadExtendedData();
	}

	/**
	 * Offers an extended event, waits for it and starts reading its data.
	 */
	private static void read(byte[] data, int length) {
		assertEquals(0, EventQueueMock.offerExtendedEvent(1, data, length));
		assertTrue(EventQueueNatives.waitEvent() < 0);
		EventQueueNatives.startReadExtendedData(length);
	}

	/**
	 * Checks that a read throws an IOException whose message is the given code.
	 */
	private static void assertFails(int code, ThrowingRunnable read) {
		assertEquals(String.valueOf(code), assertThrows(IOException.class, read).getMessage());
	}

	/**
	 * Checks that a read after one byte fails with the given code, when the declared length is shorter than the array.
	 */
	private static void assertPaddedReadFails(int length, int code, ThrowingRunnable read) throws IOException {
		read(new byte[16], length);
		EventQueueNatives.nativeReadByte();
		assertFails(code, read);
		EventQueueNatives.endReadExtendedData();
	}
}
