/*
 * Stand-in for the simulator maker's native I/O exception, which is not served here. Only the constructor that the
 * mock calls is written.
 */
package ej.sni;

import java.io.IOException;

/**
 * An I/O error raised by a native.
 */
public class NativeIOException extends IOException {

	/**
	 * Creates the exception.
	 * 
	 * @param nativeError
	 *            The native error value.
	 * @param message
	 *            The message of the exception.
	 */
	public NativeIOException(int nativeError, String message) {
		super(message);
	}
}
