package com.lorlator.core.leader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners of the application that the state of this node (its leadership, its worker)
 * has changed.
 */
public class ChangeNotifier {

	private static final ChangeNotifier INSTANCE = new ChangeNotifier();

	/**
	 * Copy-on-write lets listeners be added or removed while notifyChanged iterates.
	 */
	private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

	public static ChangeNotifier getInstance() {
		return INSTANCE;
	}

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	public void notifyChanged() {
		for (Runnable listener : listeners) {
			// A listener that throws stops the rest, and the exception reaches the caller.
			listener.run();
		}
	}
}
