package com.lorlator.tx.system.instr;

/**
 * Owner of the total count comparator and detail renderer.
 */
class ConditionOperator {
}
