package com.lorlator.appl.record;

/**
 * An application row of five text columns, filled column by column as it is read.
 */
public class ApplicationRecord {

	private String firstColumn;
	private String secondColumn;
	private String thirdColumn;
	private String fourthColumn;
	private String fifthColumn;

	/**
	 * Each column stays null until its setter runs. The setters may be called in any order.
	 */
	public void setFirstColumn(final String firstColumn) {
		this.firstColumn = firstColumn;
	}

	public void setSecondColumn(final String secondColumn) {
		this.secondColumn = secondColumn;
	}

	public void setThirdColumn(final String thirdColumn) {
		this.thirdColumn = thirdColumn;
	}

	public void setFourthColumn(final String fourthColumn) {
		this.fourthColumn = fourthColumn;
	}

	public void setFifthColumn(final String fifthColumn) {
		this.fifthColumn = fifthColumn;
	}
}
