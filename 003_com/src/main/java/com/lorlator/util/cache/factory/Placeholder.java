/*
 * Empty package-private class with no fields or methods.
 */
package com.lorlator.util.cache.factory;

class Placeholder {
}
