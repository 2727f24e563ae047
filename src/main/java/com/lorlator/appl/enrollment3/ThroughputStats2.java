package com.lorlator.appl.enrollment3;

/**
 * The second set of throughput figures a metrics hub keeps beside its {@link ThroughputStats}; no
 * figure of it is read yet.
 */
public class ThroughputStats2 {
}
