package com.lorlator.appl.course.approval;

/**
 * @hidden
 * Marks constructor not intended for common use.
 */
class ConstructorMarker {
}
