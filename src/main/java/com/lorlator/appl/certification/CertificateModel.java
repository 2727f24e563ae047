package com.lorlator.appl.certification;

/**
 * A certification as awarded: the number of days its award may be viewed.
 */
public class CertificateModel {

	/**
	 * Kept as given: nothing here checks the range, so zero or a negative count is stored
	 * unchanged.
	 */
	private final int viewDays;

	public CertificateModel(int viewDays) {
		this.viewDays = viewDays;
	}

	public int getViewDays() {
		return viewDays;
	}
}
