/*
 * Maps one thread-to-stack-trace map entry, such as those Thread.getAllStackTraces returns, to a
 * ThreadSnapshot built from the thread and its frames.
 */
package com.lorlator.db.params;

import com.google.common.base.Function;

import java.util.Map;

class ThreadEntryFunction implements Function<Map.Entry<Thread, StackTraceElement[]>, ThreadSnapshot> {

    final ThreadDump owner;

    ThreadEntryFunction(final ThreadDump owner) {
        this.owner = owner;
    }

    @Override
    public ThreadSnapshot apply(Map.Entry<Thread, StackTraceElement[]> input) {
        return new ThreadSnapshot(input.getKey(), input.getValue());
    }
}
