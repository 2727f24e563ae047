package com.lorlator.util.cache.factory;

import com.lorlator.util.Pair;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The work the current thread does, as a stack of (kind, code) entries: an entry is pushed when
 * the work starts and popped when it ends, which brings back the entry before it.
 */
public final class ContextStack {

	/** The entry of a thread that does no recorded work. */
	static final Pair<ContextKey, String> defaultEntry = Pair.of(null, null);

	private static final ThreadLocal<Pair<ContextKey, String>> current = new ContextThreadLocal();

	private static final ThreadLocal<Deque<Pair<ContextKey, String>>> previous = ThreadLocal
			.withInitial(ArrayDeque::new);

	private ContextStack() {
	}

	/**
	 * Each push must be matched by a pop, as in try and finally, or the thread keeps the entry
	 * after the work ends.
	 */
	public static void push(final Pair<ContextKey, String> entry) {
		previous.get().push(current.get());
		current.set(entry);
	}

	public static void pop() {
		final Deque<Pair<ContextKey, String>> entries = previous.get();
		// With nothing saved, the current entry is removed, so the next read gets the
		// thread-local's initial value.
		if (entries.isEmpty()) {
			current.remove();
		} else {
			current.set(entries.pop());
		}
	}
}
