/*
 * Receives each event that Core pushes to a group it joined.
 */
package client.core.model;

public interface EventListener {
	void onEvent(Event event);
}
