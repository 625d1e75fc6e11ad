/*
 * Implements ILogger by passing each call's tag and message to Log._e.
 */
package client.core;

public class AndroidLogger implements ILogger {
	@Override
	public void e(String tag, String msg) {
		Log._e(tag, msg);
	}

	@Override
	public void d(String tag, String msg) {
		Log._e(tag, msg);
	}
}
