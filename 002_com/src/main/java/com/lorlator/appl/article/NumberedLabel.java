/*
 * Pairs an Integer number with a label and exposes a shared Function that renders the number as a
 * string.
 */
package com.lorlator.appl.article;

import com.google.common.base.Function;

public class NumberedLabel {
	 /**
	  * This field is public, static and not final, so any code can replace the shared function.
	  */
	 public static Function<NumberedLabel, String> numberFunction = new NumberStringFunction();
	 private Integer number;
	  private String label;
	  
	  public NumberedLabel(Integer number, String label) {
	    this.number = number;
	    this.label = label;
	  }

	  public Integer getNumber() {
	    return number;
	  }
	  
	  public String getLabel() {
	    return label;
	  }

}
