package com.lorlator.tx.system.instr;

/**
 * Timing statistics; owner of the elapsed time comparator and renderer.
 */
class TimingSource {
}
