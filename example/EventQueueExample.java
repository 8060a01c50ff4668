/*
 * Reads one command per line from standard input, runs it against the mock's offer calls or the
 * natives' wait and read calls, and prints the result. The first word picks the call and the
 * remaining words are its arguments. The message from the latest wait is kept across lines so that
 * a later start can take its low 24 bits as the data length. Reads only make sense between start
 * and end, after a wait.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import ej.event.EventQueueMock;
import ej.event.EventQueueNatives;

/**
 * Does the simulator's part: reads one call a line from standard input and prints what it returns.
 */
public class EventQueueExample {

	/**
	 * No instantiator for this class.
	 */
	private EventQueueExample() {
	}

	/**
	 * Runs the calls read from standard input until its end.
	 * 
	 * @param args
	 *            Not used.
	 * @throws IOException
	 *             if standard input cannot be read.
	 */
	public static void main(String[] args) throws IOException {
		// Runs once, so everything queued or started stays in place across input lines.
		EventQueueNatives.initialize();
		final BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		// The last message, whose 24 low bits are the length of an extended event.
		int message=0;
		String line;
		while ((line=in.readLine())!=null) {
			// Trimming keeps leading blanks from making an empty first word; a blank line still
			// yields one empty word and falls to default.
			final String[] words=line.trim().split("\\s+");
			try {
				switch (words[0]) {
				case "offer":
					System.out.println(EventQueueMock.offerEvent(Integer.decode(words[1]), Integer.decode(words[2])));
					break;
				case "offerExtended":
					// Two hex digits per byte, so "0a0b0c" gives {10, 11, 12}; a trailing odd
					// digit is dropped.
					final byte[] data=new byte[words[2].length()/2];
					for (int i=0; i<data.length; i++) {
						data[i]=(byte) Integer.parseInt(words[2].substring(2*i, 2*i+2), 16);
					}
					// The optional third word lets the declared length differ from the array's
					// length.
					final int length=words.length>3 ? Integer.decode(words[3]) : data.length;
					System.out.println(EventQueueMock.offerExtendedEvent(Integer.decode(words[1]), data, length));
					break;
				case "wait":
					message=EventQueueNatives.waitEvent();
					// Zero-padded to eight hex digits, so 0x05001234 prints "05001234".
					System.out.println(String.format("%08x", message));
					break;
				case "start":
					// For example, 0xff000003 gives 3.
					EventQueueNatives.startReadExtendedData(message&0xFFFFFF);
					break;
				case "end":
					EventQueueNatives.endReadExtendedData();
					break;
				case "boolean":
					System.out.println(EventQueueNatives.nativeReadBoolean());
					break;
				case "byte":
					System.out.println(EventQueueNatives.nativeReadByte());
					break;
				case "ubyte":
					System.out.println(EventQueueNatives.nativeReadUnsignedByte());
					break;
				case "char":
					System.out.println(EventQueueNatives.nativeReadChar());
					break;
				case "short":
					System.out.println(EventQueueNatives.nativeReadShort());
					break;
				case "ushort":
					System.out.println(EventQueueNatives.nativeReadUnsignedShort());
					break;
				case "int":
					System.out.println(EventQueueNatives.nativeReadInt());
					break;
				case "float":
					System.out.println(EventQueueNatives.nativeReadFloat());
					break;
				case "long":
					System.out.println(EventQueueNatives.nativeReadLong());
					break;
				case "double":
					System.out.println(EventQueueNatives.nativeReadDouble());
					break;
				case "read":
					final int off=Integer.decode(words[1]);
					final int len=Integer.decode(words[2]);
					// Sized off+len so the read fits: "read 2 3" over data 1..6 prints "3
					// 0000010203".
					final byte[] b=new byte[off+len];
					final StringBuilder hex=new StringBuilder();
					hex.append(EventQueueNatives.nativeRead(b, off, len)).append(' ');
					for (byte value : b) {
						hex.append(String.format("%02x", value));
					}
					System.out.println(hex);
					break;
				case "skip":
					System.out.println(EventQueueNatives.nativeSkipBytes(Integer.decode(words[1])));
					break;
				case "available":
					System.out.println(EventQueueNatives.nativeAvailable());
					break;
				default:
					break;
				}
			} catch (IOException e) {
				// An IOException does not end the loop; any other exception, such as a bad number
				// or a missing word, ends main.
				System.out.println("error "+e.getMessage());
			}
		}
	}
}
