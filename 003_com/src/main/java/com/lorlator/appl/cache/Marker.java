/*
 * Empty package-private class with only a package-private no-argument constructor.
 */
package com.lorlator.appl.cache;

class Marker {
    Marker() {
    }
}
