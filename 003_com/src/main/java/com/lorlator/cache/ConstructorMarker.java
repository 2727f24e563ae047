/*
 * Empty type used as the extra argument type of the package-visible CacheFileOutputStream
 * constructor.
 */
package com.lorlator.cache;

class ConstructorMarker {

}
