package com.lorlator.appl;

/**
 * Access to the job profile catalogs.
 */
public final class CatalogAccess {

	private CatalogAccess() {
	}

	/** Tells the ids that name one catalog from the ones that name none (zero or less: all catalogs). */
	public static final class Validator {

		private Validator() {
		}

		/** Whether the id names one catalog. */
		public static boolean isValid(final Integer catalogId) {
			// A null id names no catalog, just like zero or a negative id.
			return catalogId != null && catalogId.intValue() > 0;
		}
	}
}
