package com.lorlator.appl.binding;

/**
 * Owner of the repository entry lookup (PairLookup).
 */
class Holder {
}
