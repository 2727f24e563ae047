package com.lorlator.tx.test.manage;

/**
 * Owner of the parameter parsing functions of this package.
 */
class PostAction {
}
