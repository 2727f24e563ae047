package com.lorlator.cart;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * The head item of a cart group: a catalog item put into the cart, which the options taken
 * with it follow, and which places the order (the enrollment) for itself and those options.
 */
public abstract class CatalogSource
	extends Item2 {

	private static final long serialVersionUID = 1L;

	/** Settings of how the item's attributes show: hidden ones too, read-only ones too; both off unless set. */
	private boolean includeHidden;
	private boolean includeReadOnly;

	/** The catalog entry the item was chosen under. */
	public com.lorlator.appl.catalog.CatalogEntry catalogEntry;
	/**
	 * Both stay null until setCourse is called.
	 */
	private String courseId;
	private String sessionCode;

	/**
	 * The price and surcharge pass to Item2 as given; nothing here checks them.
	 */
	protected CatalogSource(String title, Action type, Catalog category, double price, double surcharge) {
		super(title, type, category, price, surcharge);
	}

	public String getCourseId() {
		return courseId;
	}

	/** The code of the course item (the session) put into the cart. */
	public String getSessionCode() {
		return sessionCode;
	}

	/**
	 * Package-private, so only code of the cart package sets the course and session.
	 */
	void setCourse(String courseId, String sessionCode) {
		this.courseId = courseId;
		this.sessionCode = sessionCode;
	}

	public boolean isIncludeHidden() {
		return includeHidden;
	}

	public void setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
	}

	public boolean isIncludeReadOnly() {
		return includeReadOnly;
	}

	public void setIncludeReadOnly(boolean includeReadOnly) {
		this.includeReadOnly = includeReadOnly;
	}

	/**
	 * The items a summary of this source lists: the source item itself (the options taken with it
	 * follow it into its order, see createOrder).
	 */
	public List<Item2> getList() {
		// An immutable one-element list: adding to it throws UnsupportedOperationException.
		return Collections.<Item2>singletonList(this);
	}

	/**
	 * Places the order of this item with its options for the user.
	 *
	 * @return The {@link EnrollmentStatus} of the order.
	 */
	abstract EnrollmentStatus createOrder(Connection tx, ContextManager factory,
			String username, Integer sessId,
			boolean paid, boolean enroll,
			List<Option2> options,
			CourseConfig service,
			ESignature2 status) throws SQLException;
}
