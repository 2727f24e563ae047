/*
 * Empty type used only as a parameter to pick Invoice's package-private constructor.
 */
package com.lorlator.appl.receivable;

class BuilderMarker {
}
