package com.lorlator.tx.util;

/**
 * Marker handed to the search state builder's package constructor (SearchStateBuilder).
 */
final class AccessMarker {
}
