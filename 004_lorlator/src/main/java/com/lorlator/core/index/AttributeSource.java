/*
 * Declares a source of dynamic attributes that hands back its attributes as a list of
 * DynamicAttribute2 values.
 */
package com.lorlator.core.index;

import java.util.List;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

public abstract interface AttributeSource
{
  public abstract List<DynamicAttribute2> getDynamicAttributes();
}
