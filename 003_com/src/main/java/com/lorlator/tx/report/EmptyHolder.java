/*
 * Declares a package-private class with no fields or methods.
 */
package com.lorlator.tx.report;

class EmptyHolder {
	
}
