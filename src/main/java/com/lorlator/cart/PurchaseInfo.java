/*
 * Purchase summary of a registration that needs online payment, made only through create because
 * the constructor is private. It hands the base item the entry title, a Catalog of the entry id,
 * the maximum price's amount and the surcharge. It keeps the entry code, item id, both prices, the
 * uncertainty flag, payer and note for the summary. Its id is the item id and its code the entry
 * code, and its quotes answer getTotal.
 */
package com.lorlator.cart;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.util.LocalizedText;

import com.lorlator.appl.field.FieldValue;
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
 * What a learner is about to buy when a registration needs online payment: the catalog entry, its item,
 * the highest and the lowest price and whether the price is still uncertain. It is shown as the purchase
 * summary of the registration page.
 */
public class PurchaseInfo extends CatalogSource {

	private static final long serialVersionUID = 1L;

	private final String entryCode;
	private final String itemId;
	private final LocalizedText maximumPrice;
	private final LocalizedText minimumCharge;
	private final boolean priceUncertain;
	private final String payerId;
	private final String note;

	private PurchaseInfo(CatalogEntry entry, String itemId, LocalizedText maximumPrice, double surcharge, Action action,
			String payerId, LocalizedText minimumCharge, boolean priceUncertain, String note) {
		// A null maximumPrice gives a base price of 0.0, and one of amount 40 gives 40. The
		// minimum charge never reaches the base price.
		super(entry.getTitle(), action, new Catalog(entry.getId()), maximumPrice == null ? 0.0 : maximumPrice.getAmount(),
				surcharge);
		this.entryCode = entry.getCode();
		this.itemId = itemId;
		this.maximumPrice = maximumPrice;
		this.minimumCharge = minimumCharge;
		this.priceUncertain = priceUncertain;
		this.payerId = payerId;
		this.note = note;
	}

	public static PurchaseInfo create(CatalogEntry entry, String itemId, LocalizedText maximumPrice, double surcharge,
			Action action, String payerId, LocalizedText minimumCharge, boolean priceUncertain, String note) {
		return new PurchaseInfo(entry, itemId, maximumPrice, surcharge, action, payerId, minimumCharge, priceUncertain, note);
	}

	public String getEntryCode() {
		return entryCode;
	}

	public String getItemId() {
		return itemId;
	}

	public LocalizedText getMaximumPrice() {
		return maximumPrice;
	}

	public LocalizedText getMinimumCharge() {
		return minimumCharge;
	}

	public boolean isPriceUncertain() {
		return priceUncertain;
	}

	public String getPayerId() {
		return payerId;
	}

	public String getNote() {
		return note;
	}

	@Override
	public double getVariablePrice() {
		return 0;
	}

	@Override
	public String getId() {
		// The item id, whereas getCode answers the entry code; both are written into the order
		// row.
		return itemId;
	}

	@Override
	public String formatWith(CalendarFactory factory, Locale locale, TitleFormat format) {
		return getTitle() + " (" + entryCode + ")";
	}

	@Override
	public String getCode() {
		return entryCode;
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
	public JsonValue quote(TransactionContext context) {
		// Neither quote reads its argument; both answer getTotal as a number.
		return JsonValue.number(getTotal());
	}

	@Override
	public JsonValue quoteFromValues(Map<String, FieldValue> values) {
		return JsonValue.number(getTotal());
	}

	/** Records the order of the purchase for the user; a purchase with a price is ordered only once paid. */
	@Override
	EnrollmentStatus createOrder(Connection tx, ContextManager factory, String username, Integer sessId, boolean paid,
			boolean enroll, List<Option2> options, CourseConfig service, ESignature2 status) throws SQLException {
		// A purchase with a total above 0 is recorded only once paid; a free one is inserted even
		// when unpaid, with paid false.
		if (!paid && getTotal() > 0) {
			return EnrollmentStatus.NOT_STARTED;
		}
		try (PreparedStatement ps = tx.prepareStatement("INSERT INTO cart_orders (user_id, course_id, session_code, paid) VALUES (?, ?, ?, ?)")) {
			ps.setString(1, username);
			// The entry code goes into the course_id column and the item id into session_code,
			// where CourseSelectionItem writes the course id and session code.
			ps.setString(2, entryCode);
			ps.setString(3, itemId);
			ps.setBoolean(4, paid);
			ps.executeUpdate();
		}
		// SUCCESSFUL follows the single insert; an SQLException from it propagates to the caller
		// instead.
		return EnrollmentStatus.SUCCESSFUL;
	}
}
