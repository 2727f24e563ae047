/*
 * Cart entry for one course item. It is built with no catalog and zero price and surcharge, and
 * takes its title and code from the item. It uses the item's id as its session code and as its own
 * id. Quotes answer getTotal, and createOrder writes one cart_orders row unless a priced item is
 * still unpaid.
 */
package com.lorlator.cart;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.field.FieldValue;
import com.lorlator.core.ContextManager;
import com.lorlator.format.TitleFormat;
import com.lorlator.json.JsonValue;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A course item put into the cart by the enrollment wizard for a learner, free of charge unless
 * charges are added with it.
 */
final class CourseSelectionItem extends CatalogSource {

	private static final long serialVersionUID = 1L;

	private final String code;

	CourseSelectionItem(final CourseItem item, final Action action) {
		super(item.getTitle(), action, null, 0, 0);
		this.code = item.getCode();
		// Checkout.add finds duplicates by comparing item.getId() with this session code, so the
		// two must stay the same value.
		setCourse(item.getCourseId(), item.getId());
	}

	@Override
	public double getVariablePrice() {
		return 0;
	}

	@Override
	public String getId() {
		// Returns the session code, which is the item's id, not the code kept in the field.
		return getSessionCode();
	}

	@Override
	public String formatWith(final CalendarFactory factory, final Locale locale, final TitleFormat format) {
		return getTitle() + " (" + code + ")";
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getLabel() {
		return getTitle();
	}

	@Override
	public int getQuantity() {
		return 1;
	}

	@Override
	public JsonValue quote(final TransactionContext context) {
		return JsonValue.number(getTotal());
	}

	@Override
	public JsonValue quoteFromValues(final Map<String, FieldValue> values) {
		return JsonValue.number(getTotal());
	}

	/** Records the order of the item for the user; an item with a price is ordered only once paid. */
	@Override
	EnrollmentStatus createOrder(final Connection tx, final ContextManager factory, final String username, final Integer sessId,
			final boolean paid, final boolean enroll, final List<Option2> options, final CourseConfig service, final ESignature2 status)
			throws SQLException {
		// For example, an unpaid item with total 12.5 returns NOT_STARTED and writes nothing,
		// while an unpaid item with total 0 is still inserted, with paid false.
		if (!paid && getTotal() > 0) {
			return EnrollmentStatus.NOT_STARTED;
		}
		// The statement is closed by try-with-resources; tx itself is neither committed nor closed
		// here.
		try (PreparedStatement ps = tx.prepareStatement("INSERT INTO cart_orders (user_id, course_id, session_code, paid) VALUES (?, ?, ?, ?)")) {
			ps.setString(1, username);
			ps.setString(2, getCourseId());
			ps.setString(3, getSessionCode());
			ps.setBoolean(4, paid);
			ps.executeUpdate();
		}
		return EnrollmentStatus.SUCCESSFUL;
	}
}
