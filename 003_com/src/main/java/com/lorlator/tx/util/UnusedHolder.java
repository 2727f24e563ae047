/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorlator.tx.util;

class UnusedHolder {
}
