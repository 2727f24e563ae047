package com.lorlator.jsp.beans;

/**
 * Cart line item. The grand total is a double and the currency is a separate free string, so the
 * pair is only meaningful together.
 */
public class CartItemBean 
{
	private String title;
	private String currency;
	/**
	 * A double cannot hold most decimal fractions exactly, for example 0.1 + 0.2 gives
	 * 0.30000000000000004. Round before displaying or comparing amounts.
	 */
	private double grandTotal;
	private String learnerId;
	private String learningId;
	
	
	
	public String getLearnerId() {
		return learnerId;
	}

	public void setLearnerId(String learnerId) {
		this.learnerId = learnerId;
	}

	public String getLearningId() {
		return learningId;
	}

	public void setLearningId(String learningId) {
		this.learningId = learningId;
	}

	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param grandTotal the grandTotal to set
	 */
	public final void setGrandTotal(double grandTotal) {
		this.grandTotal = grandTotal;
	}

	/**
	 * @param currency the currency to set
	 */
	public final void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * @return the currency
	 */
	public final String getCurrency() {
		return currency;
	}

	/**
	 * @return the grandTotal
	 */
	public final double getGrandTotal() {
		return grandTotal;
	}

}
