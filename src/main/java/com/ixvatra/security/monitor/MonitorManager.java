package com.ixvatra.security.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process event hub: each monitor registers for one event type with a priority, and
 * triggerMonitor calls the monitors of that type, higher priority first, in the caller's thread.
 */
public class MonitorManager {
	public static final int TYPE_UPDATE = 1;
	public static final int TYPE_CLOUD_DATA_VERSION_INDEX = 2;
	public static final int TYPE_SCREEN_ON = 3;
	public static final int TYPE_SCREEN_OFF = 4;
	public static final int TYPE_PACKAGE_ADD = 5;
	public static final int TYPE_PACKAGE_REMOVE = 6;

	public interface IMonitor {
		int monitorNotify(int type, Object param1, Object param2);
	}

	private static class Entry {
		final IMonitor monitor;
		final int priority;

		Entry(IMonitor monitor, int priority) {
			this.monitor = monitor;
			this.priority = priority;
		}
	}

	private static final MonitorManager sInstance = new MonitorManager();
	private final List<List<Entry>> mMonitors = new ArrayList<List<Entry>>();

	public static MonitorManager getInstance() {
		return sInstance;
	}

	/** A monitor already registered for the type is not added twice. Equal priorities keep their order. */
	public synchronized void addMonitor(int type, IMonitor monitor, int priority) {
		if (monitor == null || type < 0) {
			return;
		}
		while (mMonitors.size() <= type) {
			mMonitors.add(new ArrayList<Entry>());
		}
		List<Entry> list = mMonitors.get(type);
		for (Entry e : list) {
			if (e.monitor == monitor) {
				return;
			}
		}
		int pos = 0;
		while (pos < list.size() && list.get(pos).priority >= priority) {
			pos++;
		}
		list.add(pos, new Entry(monitor, priority));
	}

	/** Monitors added while the event is delivered get the next event, not this one. */
	public void triggerMonitor(int type, Object param1, Object param2) {
		List<Entry> copy;
		synchronized (this) {
			if (type < 0 || type >= mMonitors.size()) {
				return;
			}
			copy = new ArrayList<Entry>(mMonitors.get(type));
		}
		for (Entry e : copy) {
			e.monitor.monitorNotify(type, param1, param2);
		}
	}
}
