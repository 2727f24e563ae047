package com.lorlator.db.params;

import com.google.common.collect.Lists;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dump of the threads of this server, one snapshot a thread.
 */
class ThreadDump {

    /**
     * Takes the snapshots through the thread management bean, or from the threads themselves
     * where the bean gives no thread information.
     */
    List<ThreadSnapshot> snapshots() {
        // The bean is the platform's thread management bean.
        final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        if (bean != null) {
            // dumpAllThreads(false, false) leaves out locked monitors and synchronizers. Copying
            // the list applies the lazy Lists.transform function once per thread, instead of again
            // on every read.
            return new ArrayList<ThreadSnapshot>(
                    Lists.transform(Arrays.asList(bean.dumpAllThreads(false, false)), new ThreadInfoFunction(this)));
        }
        // The entry set is copied first, so the function runs over a fixed list of threads.
        return new ArrayList<ThreadSnapshot>(
                Lists.transform(new ArrayList<>(Thread.getAllStackTraces().entrySet()), new ThreadEntryFunction(this)));
    }
}
