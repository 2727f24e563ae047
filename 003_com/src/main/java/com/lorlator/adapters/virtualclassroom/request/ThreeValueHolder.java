/*
 * Holds three strings, any of which may be null. They are set together in the constructor and can
 * be changed one at a time through the setters.
 */
package com.lorlator.adapters.virtualclassroom.request;

public class ThreeValueHolder
{
	private String firstValue;
	private String secondValue;
	private String thirdValue;
		
	public ThreeValueHolder(String firstValue, String secondValue, String thirdValue)
	{	
		this.firstValue=firstValue;
		this.secondValue=secondValue;
		this.thirdValue=thirdValue;
	}

	public String getFirstValue() {
		return firstValue;
	}

	public String getSecondValue() {
		return secondValue;
	}

	/**
	 * Only the third value's getter and setter are final, so a subclass can override the first two
	 * pairs of accessors but not this one.
	 */
	public final String getThirdValue() {
		return thirdValue;
	}

	public void setFirstValue(String firstValue) {
		this.firstValue = firstValue;
	}

	public void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}

	public final void setThirdValue(String thirdValue) {
		this.thirdValue = thirdValue;
	}
	
}
