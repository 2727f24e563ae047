package com.lorlator.tx.system.instr;

/**
 * Owner of the statistics (average time) column renderer and comparator of an execution statistics table.
 */
class BookingPosition {
}
