package com.lorlator.appl.matching;

/**
 * Interface which for classes which support the concept 
 * of having a label associated with an instance
 */
public interface Labeled {
	/**
	 * @return the label of the instance
	 */
	public String label();
}
