/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.lorlator.core.maintenance;

class Marker {
}
