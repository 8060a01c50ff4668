package ej.event;

import com.is2t.hil.HIL;
import com.is2t.hil.NativeInterface;

import ej.sni.NativeIOException;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Provides methods to read an event content.
 */
public class Event {

	/**
	 * The number of bits shifter to the right to get an event type.
	 */
	private static final int TYPE_SHIFTER = 24;

	/**
	 * The number of bits shifter to the right to get the is extended boolean. The resulting value can be 0 or 1.
	 */
	private static final int IS_EXTENDED_SHIFTER = 31;

	/**
	 * The number of bits composing a byte.
	 */
	private static final int BYTE_SHIFTER = 8;

	/**
	 * The bit pattern used to get an event type.
	 */
	public static final int TYPE_MASK = 0x7f;

	/**
	 * Indicates whether the event is an extended event or not. 
	 */
	private final boolean isExtended;

	/**
	 * The type of the event.
	 */
	private final int type;

	/**
	 * The data of the event as integer. Only used for a simple event.
	 */
	private final int data;

	/**
	 * The extended data of the event as an array of bytes. Only used for an extended event.
	 */
	private final byte[] extendedData;

	/**
	 * The length of extended data array, in bytes, to copy in the queue buffer. Only used for an extended event.
	 */
	private final int extendedDataLength;

	/**
	 * Current event data offset. Only used for an extended event.
	 */
	private int offsetExtendedData;

	/**
	 * Creates an Event instance.
	 * <p>
	 * If the event is not an extended event, <code>extendedData</code> and <code>extendedDataLength</code> parameters
	 * are not taken into account. On the contrary, if the event is an extended event, <code>data</code> parameter is not
	 * taken into account.
	 * 
	 * @param isExtended
	 *            Boolean indicating whether the event corresponds to the simple o extended event structure in the queue.
	 * @param type
	 *            Type of the event.
	 * @param data
	 *            Information data of the event. Only use for a simple event. It must be coded on 24 bits.
	 * @param extendedData
	 *            Extended data array for information data of the event. Only use for an extended event.
	 * @param extendedDataLength
	 *            Length of extended data array, in bytes, to follow during an extended event.
	 */
	public Event(boolean isExtended, int type, int data, byte[] extendedData, int extendedDataLength) {

		this.isExtended=isExtended;
		this.type=type;
		this.data=data;

		// The data array is copied from the input parameter.
		if (extendedData!=null) {
			// A copy is kept, so changes the caller makes to its array after offering the event do
			// not alter the queued content. A null array stays null, which is what simple events
			// pass.
			this.extendedData=new byte[extendedData.length];
			System.arraycopy(extendedData, 0, this.extendedData, 0, extendedData.length);
		} else {
			this.extendedData = null;
		}
		// Reads are bounded by this declared length, not by the array length. available() is
		// computed from it.
		this.extendedDataLength=extendedDataLength;
	}

	/**
	 * Returns if the event content correspond to an extended event structure.
	 * 
	 * @return Boolean indicating whether the event corresponds to the simple o extended event structure in the queue.
	 */
	public boolean isExtended() {

		return this.isExtended;
	}

	/**
	 * Returns the event content according to the event structure.
	 * <p>
	 * The event representation in FIFO byte buffer depends on the event structure and is only taken into account at the
	 * interface levels. Within the interface code (C or Java), the event is always coded on a 32-bit integer, which has
	 * the following composition :
	 * <ul>
	 * <li><b>Extended event structure</b><br>
	 * bit #31 (msb) is set to 1 if extended event, set to 0 for simple</br>
	 * bit #30 to #24 composes the type value (Event.type)</br>
	 * bit #23 to #0 contains the event data. It is a 24-bit value corresponding to the data size</br>
	 * </li>
	 * <li><b>Simple event structure</b><br>
	 * bit #31 (msb) is set to 1 if extended event, set to 0 for simple</br>
	 * bit #30 to #24 composes the type value (Event.type)</br>
	 * bit #23 to #0 contains the event data. 24-bit value corresponding to its data.</br>
	 * </li>
	 * </ul>
	 * 
	 * So this method returns:
	 * <ul>
	 * <li>For a simple event : A 32-bit value composed of the event type (Event.type) on the 7 most significant bits
	 * (bit #30 to #24) and the event piece of data on 24 less significant bits</li>
	 * <li>For an extended event : a 32-bit value composed of the 1-bit flag set (bit #31), the extended event type
	 * (Event.type) on 7 bits (bit #30 to #24) and the event data length on 24 less significant bits.</li>
	 * </ul>
	 * 
	 * @return The event content according to the event structure.
	 */
	public int getMessage() {

		// If it is a simple event, there is no flag
		if (!this.isExtended) {
			// Masking with Integer.MAX_VALUE clears bit 31, so the extended flag stays 0 for a
			// simple event. The data is ORed in unmasked, so it must already fit in 24 bits, as
			// EventQueueMock checks. Example: type 0x05 and data 0x001234 give 0x05001234.
			return ((this.type << Event.TYPE_SHIFTER) & Integer.MAX_VALUE) | this.data;
		}
		// If it is an extended event, there is 1-bit flag, event type and event data length.
		return ((1 << Event.IS_EXTENDED_SHIFTER) | ((this.type & Event.TYPE_MASK) << Event.TYPE_SHIFTER)
				| this.extendedDataLength);
	}




	/**
	 * Starts reading the extended data.
	 * <p>
	 * This method has to be called before any call to the native extended data reading.
	 */
	public void startRead() {

		// Initialize data pointer index to start reading from the beginning of the array.
		this.offsetExtendedData=0;
	}

	/**
	 * Reads a byte from the extended data array.
	 * 
	 * @return The value of the reading extended data byte as 8 bits signed integer.
	 * @throws IOException
	 *             if there is no more byte to read.
	 */
	public byte readOneByte() throws IOException {

		// There is no more byte to read. Throw an exception.
		if (this.available() < 1) {
			// The error code travels as the exception message, and -1 is passed as the native
			// error value.
			throw new NativeIOException(-1,
					String.valueOf(EventQueueMockException.NO_REMAINING_BYTE));
		}

		// Take next byte.
		final byte returnByte=this.extendedData[this.offsetExtendedData];

		// Increase offset.
		this.offsetExtendedData=this.offsetExtendedData+1;
		// Return read byte.
		return returnByte;
	}

	/**
	 * Reads two bytes from the extended data array in native order.
	 * 
	 * @return The value of the reading extended data two bytes in native order as 16 bits value.
	 * @throws IOException
	 *             if there is less than 2 bytes to read in the extended data array.
	 */
	public int readTwoBytes() throws IOException {

		// The 2-bytes values are word aligned to emulate the 32-bit platform in native.
		if (this.offsetExtendedData%2!=0) {
			// Offsets are aligned relative to the start of the extended data, so an odd offset
			// skips one padding byte. Example: offset 3 becomes 4.
			this.offsetExtendedData=this.offsetExtendedData+1;
		}

		// There is less than 2 bytes to read. Throw an exception.
		if (this.available() < 2) {
			throw new NativeIOException(-1,
					String.valueOf(EventQueueMockException.LESS_THAN_2_BYTES_REMAINING));
		}

		// Take 2 next bytes.
		final byte byteOne=this.extendedData[this.offsetExtendedData];
		final byte byteTwo=this.extendedData[this.offsetExtendedData+1];

		// Increase offset
		this.offsetExtendedData=this.offsetExtendedData+2;
		// Return the result in native order.
		int returnBytes;
		// Little endian architecture
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
			// On little-endian platforms the first byte is the low-order byte. Example: bytes
			// 0x34, 0x12 give 0x1234 here and 0x3412 on big-endian platforms.
			returnBytes=((byteTwo & 0xFF) << Event.BYTE_SHIFTER) | (byteOne&0xFF);
			returnBytes=returnBytes&0xFFFF;
		} else {
			returnBytes=((byteOne & 0xFF) << Event.BYTE_SHIFTER) | (byteTwo&0xFF);
			returnBytes=returnBytes&0xFFFF;
		}
		return returnBytes;
	}

	/**
	 * Reads four bytes from the extended data array in native order.
	 * 
	 * @return The value of the four reading extended data bytes in native order as 32 bits value.
	 * @throws IOException
	 *             if there is less than 4 bytes to read in the extended data array.
	 */
	public int readFourBytes() throws IOException {

		// The 4-bytes values are word aligned to emulate the 32-bit platform in native.
		final int alignmentDifference=this.offsetExtendedData%4;
		if (alignmentDifference!=0) {
			// This moves up to the next multiple of 4. Example: offset 5 gives 5 + 4 - 1 = 8.
			this.offsetExtendedData=this.offsetExtendedData+4-alignmentDifference;
		}

		// There is less than 4 bytes to read. Throw an exception.
		if (this.available() < 4) {
			throw new NativeIOException(-1,
					String.valueOf(EventQueueMockException.LESS_THAN_4_BYTES_REMAINING));
		}

		// Compose the result in native order.
		int returnValue=0;
		int i;
		for (i=0; i<4; i++) {
			// Little endian architecture
			if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
				// On little-endian platforms, byte i lands at bits 8*i and up, so the first byte
				// is the lowest.
				returnValue=returnValue | ((this.extendedData[this.offsetExtendedData] & 0xFF) << (i*Event.BYTE_SHIFTER));
			} else {
				// On big-endian platforms the value built so far moves up one byte and the new
				// byte fills the low end, so the first byte ends up highest.
				returnValue=(returnValue << Event.BYTE_SHIFTER) | (this.extendedData[this.offsetExtendedData]&0xFF);
			}
			this.offsetExtendedData=this.offsetExtendedData+1;
		}
		// Return the result.
		return returnValue;
	}

	/**
	 * Reads eight bytes from the extended data array in native order.
	 * 
	 * @return The value of the eight reading extended data bytes in native order as 64 bits value.
	 * @throws IOException
	 *             if there is less than 8 bytes to read in the extended data array.
	 */
	public long readEightBytes() throws IOException {

		// The 8-bytes values are word aligned to emulate the 32-bit platform in native.
		final int alignmentDifference=this.offsetExtendedData%8;
		if (alignmentDifference!=0) {
			// This moves up to the next multiple of 8. Example: offset 3 gives 3 + 8 - 3 = 8.
			this.offsetExtendedData=this.offsetExtendedData+8-alignmentDifference;
		}

		// There is less than 8 bytes to read. Throw an exception.
		if (this.available() < 8) {
			throw new NativeIOException(-1,
					String.valueOf(EventQueueMockException.LESS_THAN_8_BYTES_REMAINING));
		}

		// Compose the result in native order.
		long returnValue=0;
		int i;
		for (i=0; i<8; i++) {
			// Little endian architecture
			if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
				// The 0xFFL mask makes the shift happen on a long. An int would take shift
				// distances modulo 32, so bytes 4 to 7 would land on the low bits.
				returnValue=returnValue | ((this.extendedData[this.offsetExtendedData] & 0xFFL) << (i*Event.BYTE_SHIFTER));
			} else {
				returnValue=(returnValue << Event.BYTE_SHIFTER) | (this.extendedData[this.offsetExtendedData]&0xFFL);
			}
			this.offsetExtendedData=this.offsetExtendedData+1;
		}
		// Return the result.
		return returnValue;
	}

	/**
	 * Reads some bytes from the extended data array.
	 * 
	 * @param b
	 *            The byte array where the read bytes will be put. Cannot be null.
	 * @return The number of bytes written into the <code>b</code> byte array.
	 * @throws IOException
	 *             if there is nothing to read in the extended data array or if b is too small to contain the next
	 *             available bytes
	 */
	public int readFully(byte[] b) throws IOException {
		final NativeInterface ni = HIL.getInstance();
		// b is refreshed before any check and flushed only after a successful copy. When an
		// exception is thrown, nothing is flushed.
		ni.refreshContent(b);

		// Compute maximum number of available bytes.
		final int availableBytes=this.available();

		// There is nothing to read. Throw an exception.
		if (availableBytes<=0) {
			// Zero or fewer remaining bytes, for example once the offset has reached the declared
			// length, is an error rather than a return of 0.
			throw new NativeIOException(-1,
					String.valueOf(EventQueueMockException.NO_REMAINING_BYTE));
		}

		// There is more byte available than awaited. Throw an exception.
		if (availableBytes>b.length) {
			// All remaining bytes are copied in one go. No partial read is done, so b must hold at
			// least available() bytes.
			throw new NativeIOException(-1,
					String.valueOf(EventQueueMockException.BUFFER_TOO_SMALL));
		}
		// Copy available bytes to b byte array.
		System.arraycopy(this.extendedData, this.offsetExtendedData, b, 0, availableBytes);
		// Increase offset.
		this.offsetExtendedData=this.offsetExtendedData+availableBytes;
		ni.flushContent(b);
		// Return available byte number.
		return availableBytes;
	}

	/**
	 * Reads some bytes from the extended data array.
	 * 
	 * @param b
	 *            The byte array where the read bytes will be put. Cannot be null.
	 * @param off
	 *            the start offset in array buffer at which the data is written.
	 * @param len
	 *            The number of bytes to read.
	 * @return The number of bytes written into the <code>b</code> byte array.
	 * @throws IOException
	 *             if there is less number of bytes to read than awaited or if b is too small to contain the
	 *             requested bytes
	 */
	public int read(byte[] b, int off, int len) throws IOException {

		final NativeInterface ni = HIL.getInstance();
		ni.refreshContent(b);
		// Compute maximum number of available bytes.
		final int availableBytes=this.available();

		// There is less number of bytes to read than awaited. Throw an exception.
		if (availableBytes<len) {
			// Too few bytes is reported with the same code as no bytes at all, and nothing is
			// copied.
			throw new NativeIOException(-1,
					String.valueOf(EventQueueMockException.NO_REMAINING_BYTE));
		}

		// The destination buffer cannot hold the requested bytes. Throw an exception.
		if (off+len>b.length) {
			throw new NativeIOException(-1,
					String.valueOf(EventQueueMockException.BUFFER_TOO_SMALL));
		}
		// Copy available bytes to b byte array.
		System.arraycopy(this.extendedData, this.offsetExtendedData, b, off, len);
		// Increase offset.
		this.offsetExtendedData=this.offsetExtendedData+len;

		ni.flushContent(b);

		// When the call succeeds it always returns exactly len, because the checks above refuse
		// any shorter read.
		return len;
	}

	/**
	 * Skips the given number of bytes.
	 * 
	 * @param n
	 *            The number of bytes to skip.
	 * @return -1 if more bytes are skipped than available. If less or as many bytes than available are skipped, returns
	 *         0, after having positioned the offset index n bytes further in the extended data.
	 */
	public int skipBytes(int n) {

		// More bytes are skipped than available. Don't skip anything and return -1.
		if (this.available()<n) {
			// Nothing is skipped in this case, and the offset is left unchanged.
			return -1;
		}
		int skipBytesCounter;
		// This has the same effect as adding n to the offset. A zero or negative n leaves the
		// offset unchanged and returns 0.
		for (skipBytesCounter=0; skipBytesCounter<n; skipBytesCounter++) {
			this.offsetExtendedData=this.offsetExtendedData+1;
		}
		return 0;
	}

	/**
	 * Available byte length (i.e. that can be read in the receiver extended data)
	 * 
	 * @return The number of bytes that can still be read from the extended data.
	 */
	public int available() {

		// After startRead() this equals the declared length. Every read and skip lowers it, and so
		// does alignment padding.
		return this.extendedDataLength-this.offsetExtendedData;
	}
}
