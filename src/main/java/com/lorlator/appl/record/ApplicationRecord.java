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

	public String getFirstColumn() {
		return firstColumn;
	}

	public void setFirstColumn(final String firstColumn) {
		this.firstColumn = firstColumn;
	}

	public String getSecondColumn() {
		return secondColumn;
	}

	public void setSecondColumn(final String secondColumn) {
		this.secondColumn = secondColumn;
	}

	public String getThirdColumn() {
		return thirdColumn;
	}

	public void setThirdColumn(final String thirdColumn) {
		this.thirdColumn = thirdColumn;
	}

	public String getFourthColumn() {
		return fourthColumn;
	}

	public void setFourthColumn(final String fourthColumn) {
		this.fourthColumn = fourthColumn;
	}

	public String getFifthColumn() {
		return fifthColumn;
	}

	public void setFifthColumn(final String fifthColumn) {
		this.fifthColumn = fifthColumn;
	}
}
