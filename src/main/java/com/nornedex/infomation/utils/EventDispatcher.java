/*
 * Keeps one process-wide list of listeners and calls each with an event code and arguments, in the
 * order they were added. The instance is created lazily under a class lock. Every list operation
 * and dispatch locks the instance, so listeners run while that lock is held.
 */
package com.nornedex.infomation.utils;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
	public static class EventListener {
		public String tag = "";
		public void onEvent(int event_type, Object... params) {
		}
	}

	public static EventDispatcher getInstance() {
		synchronized (EventDispatcher.class) {
			if (instance == null)
				instance = new EventDispatcher();
		}

		return instance;
	}

	public synchronized void addListener(EventListener listener) {
		// Duplicates, as judged by equals, are not added.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(EventListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	public synchronized void clearListeners() {
		listeners.clear();
	}

	public synchronized void dispatchExcept(String tag, int event, Object... params) {
		for (EventListener listener : listeners) {
			// The tag must be non-null; listeners whose tag equals it are skipped, so passing ""
			// also skips every listener that never set a tag.
			if (!tag.equals(listener.tag))
				listener.onEvent(event, params);
		}
	}

	public synchronized void dispatch(int event, Object... params) {
		for (EventListener listener : listeners) {
			listener.onEvent(event, params);
		}
	}

	static EventDispatcher instance = null;
	final List<EventListener> listeners = new ArrayList<EventListener>();
}
