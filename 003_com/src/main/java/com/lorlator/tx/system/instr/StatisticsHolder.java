/*
 * Declares an empty package-private class with no members.
 */
package com.lorlator.tx.system.instr;

class StatisticsHolder{
}
