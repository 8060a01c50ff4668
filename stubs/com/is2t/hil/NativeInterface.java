/*
 * Stand-in for the simulator's HIL engine, which loads this mock and is not served here. Only the members that the
 * mock calls are written.
 */
package com.is2t.hil;

/**
 * Moves the content of an array between the simulated application and the mock.
 */
public interface NativeInterface {

	/**
	 * Refreshes the mock's view of the given array with the application's content.
	 * 
	 * @param array
	 *            The array passed by the application.
	 */
	void refreshContent(byte[] array);

	/**
	 * Flushes the mock's changes of the given array back to the application.
	 * 
	 * @param array
	 *            The array passed by the application.
	 */
	void flushContent(byte[] array);
}
