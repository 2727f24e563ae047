/*
 * Orders ECS Options by label with String.compareTo, treating a null label as empty, so unlabeled
 * options sort first.
 */
package com.lorlator.util;

import com.google.common.base.Strings;

import java.util.Comparator;

import org.apache.ecs.html.Option;

final class OptionLabelComparator implements Comparator<Option> {
   @Override
   public final int compare(Option o1, Option o2) {
      return Strings.nullToEmpty(o1.getLabel()).compareTo(Strings.nullToEmpty(o2.getLabel()));
   }
}
