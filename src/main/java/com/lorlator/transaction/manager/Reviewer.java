package com.lorlator.transaction.manager;

/**
 * The reviewer of enrollment requests; the requests read for it keep a reference to it.
 */
class Reviewer {
}
