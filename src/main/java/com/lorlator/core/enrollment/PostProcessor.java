package com.lorlator.core.enrollment;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the work that enrollment changes leave to be done once they are made (see
 * {@link EnrollmentAction}), against the application's context.
 */
public class PostProcessor {

	private final ContextManager context;
	private final java.lang.ref.WeakReference<ContextManager> contextRef;
	private final List<EnrollmentAction> pending = new ArrayList<EnrollmentAction>();

	/** The post-processors of the contexts. */
	private static final java.util.Map<ContextManager, PostProcessor> PROCESSORS = new java.util.WeakHashMap<ContextManager, PostProcessor>();

	/** The post-processor of the context. */
	public static PostProcessor of(final ContextManager context) {
		// WeakHashMap is not thread-safe, so every access holds its lock.
		synchronized (PROCESSORS) {
			// The new processor holds its context only weakly. A value that strongly referenced
			// its key would keep the context from ever being collected.
			return PROCESSORS.computeIfAbsent(context, c -> new PostProcessor(new java.lang.ref.WeakReference<ContextManager>(c)));
		}
	}

	public PostProcessor(final ContextManager context) {
		this.context = context;
		this.contextRef = null;
	}

	private PostProcessor(final java.lang.ref.WeakReference<ContextManager> contextRef) {
		this.context = null;
		this.contextRef = contextRef;
	}

	/** Leaves the action to be run by the next process call. */
	public synchronized void add(final EnrollmentAction action) {
		pending.add(action);
	}

	/** Runs the actions left so far, in the order they were left. */
	public void process(final Connection connection) {
		// Null if a registered context has been collected; the actions then receive null.
		final ContextManager context = this.context != null ? this.context : contextRef.get();
		final List<EnrollmentAction> actions;
		// Copy and clear under the lock, then run outside it. Actions added meanwhile are not
		// lost; they wait for the next call.
		synchronized (this) {
			actions = new ArrayList<EnrollmentAction>(pending);
			pending.clear();
		}
		for (final EnrollmentAction action : actions) {
			action.execute(context);
		}
	}
}
