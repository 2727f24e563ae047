/*
 * Empty package-private class with no members or behavior of its own.
 */
package com.lorlator.util.order;

class Marker {

}
