package com.lorlator.appl.manager;

/**
 * A record of a learner's progress a manager looks at, as indexed by its learning id.
 */
public class RecordIndex {
}
