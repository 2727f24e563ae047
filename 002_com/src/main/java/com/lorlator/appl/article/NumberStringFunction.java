/*
 * A Guava Function that turns a NumberedLabel's number into a string. For example, 7 gives "7" and
 * a null number gives "null".
 */
package com.lorlator.appl.article;

import com.google.common.base.Function;

final class NumberStringFunction implements Function<NumberedLabel, String> {
	  
	  @Override
	  public String apply(NumberedLabel numberedLabel) {
	    return String.valueOf(numberedLabel.getNumber());
	  }

	}
