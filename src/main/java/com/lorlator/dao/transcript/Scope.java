package com.lorlator.dao.transcript;

/**
 * The key the person transcript cache is registered under in its cache group.
 */
class Scope {
}
