package com.lorlator.db.params;

import java.lang.management.ThreadInfo;

/**
 * The state of one thread at the time of a dump: its name, id, state and stack.
 */
class ThreadSnapshot {
    final String name;
    final long id;
    final Thread.State state;
    final StackTraceElement[] stack;

    /**
     * The name, id and state are read now, not when the stack was taken, so the state can differ
     * from the state at the time of that stack.
     */
    ThreadSnapshot(final Thread thread, final StackTraceElement[] stack) {
        this.name = thread.getName();
        this.id = thread.getId();
        this.state = thread.getState();
        this.stack = stack;
    }

    /**
     * Every field is copied out of the ThreadInfo, so the snapshot does not follow the thread
     * afterwards.
     */
    ThreadSnapshot(final ThreadInfo info) {
        this.name = info.getThreadName();
        this.id = info.getThreadId();
        this.state = info.getThreadState();
        this.stack = info.getStackTrace();
    }
}
