package com.lorlator.appl.catalog.error;

/**
 * Checked exception for catalog functions.
 */
public final class CatalogException extends Exception {
	private static final long serialVersionUID = 9119068437216199282L;

	private static int[] table;

	static {
		if (CatalogException.getTable() == null) {
			CatalogException.setTable(new int[2]);
		}
	}

	public CatalogException() {
	}

	/**
	 * @param message
	 *            is an error message.
	 */
	public CatalogException(String message) {
		super(message);
	}

	/**
	 * @param table
	 *            the table to set
	 */
	public static void setTable(int[] table) {
		CatalogException.table = table;
	}

	/**
	 * @return the table
	 */
	public static int[] getTable() {
		return table;
	}

}
