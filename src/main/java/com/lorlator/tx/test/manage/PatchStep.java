package com.lorlator.tx.test.manage;

/**
 * Owner of the id parsing functions of this package.
 */
class PatchStep {
}
