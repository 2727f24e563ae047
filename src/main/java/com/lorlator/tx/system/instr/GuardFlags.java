package com.lorlator.tx.system.instr;

/**
 * Owner of the value comparator and value column renderer of an execution statistics table.
 */
class GuardFlags {
}
