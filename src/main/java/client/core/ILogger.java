/*
 * Logging contract with two levels, each taking a tag and a message.
 */
package client.core;

public interface ILogger {
	void e(String tag, String msg);

	void d(String tag, String msg);
}
