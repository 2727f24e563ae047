/*
 * A Guava Function that turns each java.lang.management ThreadInfo into a ThreadSnapshot, so
 * collections of thread data can be transformed.
 */
package com.lorlator.db.params;

import com.google.common.base.Function;

import java.lang.management.ThreadInfo;

class ThreadInfoFunction implements Function<ThreadInfo, ThreadSnapshot> {

    final ThreadDump owner;

    ThreadInfoFunction(final ThreadDump owner) {
        this.owner = owner;
    }

    @Override
    public ThreadSnapshot apply(ThreadInfo ti) {
        return new ThreadSnapshot(ti);
    }
}
