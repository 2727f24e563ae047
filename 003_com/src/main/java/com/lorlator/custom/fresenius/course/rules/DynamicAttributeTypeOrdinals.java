/*
 * Builds, once at class load, a table that turns an AttributeType ordinal into a case number from
 * 1 to 4.
 */
package com.lorlator.custom.fresenius.course.rules;

import com.lorlator.appl.catalog.dynamicattributes.AttributeType;

/* Maps each attribute type's ordinal to its switch case index. */

class DynamicAttributeTypeOrdinals {
  static final int[] ordinalMap;
  static {
    // The size comes from the live enum, so any type not listed below keeps the value 0.
    ordinalMap = new int[AttributeType.values().length];
    // Each catch lets a missing constant leave its slot at 0.
    try {
        ordinalMap[AttributeType.CHECKBOX.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
        ordinalMap[AttributeType.DROP_DOWN.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
        ordinalMap[AttributeType.FREE_TEXT.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
        ordinalMap[AttributeType.NUMERIC.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
  }
}
