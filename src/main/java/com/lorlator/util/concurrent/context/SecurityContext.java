package com.lorlator.util.concurrent.context;

import com.lorlator.util.Pair;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * What the current thread works for: the kind of work and its name (a transaction and its code, a
 * task and its domain). Entries are stacked per thread: push and pop around nested work, set and
 * clear for a thread's whole run.
 */
public final class SecurityContext {

	/**
	 * ArrayDeque does not accept null elements, so pushing or setting a null entry throws a
	 * NullPointerException.
	 */
	private static final ThreadLocal<Deque<Pair<OutputFormat, String>>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

	private SecurityContext() {
	}

	/**
	 * Enters the work named; undone by {@link #pop()}.
	 */
	public static void push(final Pair<OutputFormat, String> entry) {
		STACK.get().push(entry);
	}

	/**
	 * Leaves the work last entered.
	 */
	public static void pop() {
		final Deque<Pair<OutputFormat, String>> stack = STACK.get();
		// Popping an empty stack does nothing.
		if (!stack.isEmpty()) {
			stack.pop();
		}
		if (stack.isEmpty()) {
			// Drops the thread's deque once it is empty, so pooled threads keep nothing between
			// uses.
			STACK.remove();
		}
	}

	/**
	 * Makes the work named the only one of the thread; undone by {@link #clear()}.
	 */
	public static void set(final Pair<OutputFormat, String> entry) {
		final Deque<Pair<OutputFormat, String>> stack = STACK.get();
		// Discards everything pushed before, so a single later pop empties the stack.
		stack.clear();
		stack.push(entry);
	}

	/**
	 * Forgets the thread's work.
	 */
	public static void clear() {
		STACK.remove();
	}
}
