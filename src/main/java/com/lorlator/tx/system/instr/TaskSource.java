package com.lorlator.tx.system.instr;

/**
 * First table of an execution statistics row; owner of the instance count comparator.
 */
class TaskSource {
}
