package com.lorlator.tx.system.instr;

/**
 * Owner of the value count comparator and value renderer.
 */
class NavigationMode {
}
