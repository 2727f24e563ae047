package com.lorlator.appl.course;

import com.lorlator.appl.Fee;

/**
 * An item of a cart: the catalog entry taken and its price.
 */
public class CourseItem2 {

	/** The catalog entry of a cart item: its type, code and place in the listing. */
	public static class Entry {

		public final String type;
		public final String code;
		private final int sortOrder;

		public Entry(final String type, final String code, final int sortOrder) {
			this.type = type;
			this.code = code;
			this.sortOrder = sortOrder;
		}

		public int getSortOrder() {
			return sortOrder;
		}
	}

	public final Entry catalogEntry;
	public final Fee.Cost price;

	/**
	 * Neither argument is checked; both fields are final.
	 */
	public CourseItem2(final Entry catalogEntry, final Fee.Cost price) {
		this.catalogEntry = catalogEntry;
		this.price = price;
	}

	/** The catalog entry (the course) of the item. */
	public static Entry getCourse(final CourseItem2 item) {
		// Static form usable as a method reference.
		return item.catalogEntry;
	}
}
