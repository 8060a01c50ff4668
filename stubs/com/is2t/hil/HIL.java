/*
 * Stand-in for the simulator's HIL engine, which loads this mock and is not served here. In one JVM the application's
 * array is the mock's own array, so refresh and flush have nothing to copy.
 */
package com.is2t.hil;

/**
 * The one engine instance.
 */
public class HIL implements NativeInterface {

	/**
	 * The one instance.
	 */
	private static final HIL INSTANCE = new HIL();

	/**
	 * No instantiator for this class.
	 */
	private HIL() {
	}

	/**
	 * Gets the engine instance.
	 * 
	 * @return The one instance.
	 */
	public static HIL getInstance() {
		return INSTANCE;
	}

	@Override
	public void refreshContent(byte[] array) {
		// Nothing to copy: the array is shared.
	}

	@Override
	public void flushContent(byte[] array) {
		// Nothing to copy: the array is shared.
	}
}
