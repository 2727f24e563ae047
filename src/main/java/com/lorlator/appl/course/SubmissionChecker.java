package com.lorlator.appl.course;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Fee;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.util.CartSummary;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks what submitting an enrollment in a catalog item involves for a user: the charges of
 * the item (its fee and its additional fee), as the cart summary of the submission.
 */
public class SubmissionChecker {

	/** The catalog entry type of an item's additional fee in the cart. */
	public static final String ADDITIONAL_ITEM_TYPE = "additional";

	private final ContextManager context;
	private final Connection connection;

	public SubmissionChecker(final ContextManager context, final Connection connection, final ContextSettings.CourseSettings courseSettings,
			final ESignature2 signature) {
		this.context = context;
		this.connection = connection;
	}

	/**
	 * The cart summary of enrolling the user in the item: how it is charged for, and its fees
	 * that carry an amount.
	 *
	 * @throws CourseMessageException where the submission can't be checked
	 */
	public CartSummary check(final CourseItem item, final User user) throws CourseMessageException {
		// Both fees are looked up with the same context and connection, one after the other.
		final List<com.lorlator.appl.course.CourseItem2> items = new ArrayList<com.lorlator.appl.course.CourseItem2>();
		// The primary fee takes sort order 0 and the additional fee 1, so the primary line comes
		// first in the summary.
		addFee(items, Catalog.PRIMARY_ITEM_TYPE, item.getCode(), item.getFee(context, connection), 0);
		addFee(items, ADDITIONAL_ITEM_TYPE, item.getCode(), item.getAdditionalFee(context, connection), 1);
		// The charge type is resolved even when both fees were dropped and the list is empty.
		return new CartSummary(item.resolveChargeType(context, connection), items);
	}

	private static void addFee(final List<com.lorlator.appl.course.CourseItem2> items, final String type, final String code, final Fee fee,
			final int sortOrder) {
		// A fee is skipped when it is null, has no cost, or costs exactly 0; a summary holds zero,
		// one or two lines.
		if (fee != null && fee.getCost() != null && fee.getCost().amount != 0) {
			items.add(new com.lorlator.appl.course.CourseItem2(new com.lorlator.appl.course.CourseItem2.Entry(type, code, sortOrder), fee.getCost()));
		}
	}
}
