package client.core;

import client.core.model.Event;
import client.core.model.EventListener;
import client.core.model.Notifiers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event bus: listeners join a group by name, and an event goes to the listeners of the group
 * that it is sent to, on the thread that pushes it.
 */
public class Core {
	private static final Core sInstance = new Core();

	private final Map<String, List<EventListener>> mGroups = new HashMap<String, List<EventListener>>();

	public static Core I() {
		return sInstance;
	}

	public synchronized void addListener(String group, EventListener listener) {
		List<EventListener> listeners = mGroups.get(group);
		if (listeners == null) {
			listeners = new ArrayList<EventListener>();
			mGroups.put(group, listeners);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(String group, EventListener listener) {
		List<EventListener> listeners = mGroups.get(group);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public void push(Event event) {
		Notifiers to = event.getNotifiers();
		if (to == null) {
			Log._e("Core", "event without a group: " + event);
			return;
		}
		List<EventListener> listeners;
		synchronized (this) {
			List<EventListener> group = mGroups.get(to.getName());
			if (group == null) {
				return;
			}
			listeners = new ArrayList<EventListener>(group);
		}
		for (EventListener listener : listeners) {
			listener.onEvent(event);
		}
	}
}
