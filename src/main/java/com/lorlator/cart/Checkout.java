package com.lorlator.cart;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.catalog.charges.ChargeSelection;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owner of the cart selections; its flags are unset unless given.
 */
public class Checkout {

	/**
	 * Static, so one array serves every cart; getFlags answers null until it is set.
	 */
	private static int[] flags;

	/** The carts of the users, by user id. */
	private static final Map<String, Checkout> CARTS = new ConcurrentHashMap<String, Checkout>();

	private final List<Selection> selections = new ArrayList<Selection>();
	private final List<ChargeSelection> charges = new ArrayList<ChargeSelection>();

	static int[] getFlags() {
		return flags;
	}

	/** The cart of the user, made when the user has none. */
	public static Checkout forUser(final String userId) {
		// At most one cart is made per user id, even under concurrent calls. A null user id throws
		// NullPointerException.
		return CARTS.computeIfAbsent(userId, id -> new Checkout());
	}

	public synchronized List<Selection> getSelections() {
		// A copy, so callers can't change the list, but the Selection objects are shared.
		return new ArrayList<Selection>(selections);
	}

	public synchronized List<ChargeSelection> getCharges() {
		// An unmodifiable copy; later changes to the cart don't show in it.
		return Collections.unmodifiableList(new ArrayList<ChargeSelection>(charges));
	}

	/** Empties the cart. */
	public synchronized void clear() {
		selections.clear();
		charges.clear();
	}

	/** Puts the course item into the cart for the learner, unless it is there for the learner already. */
	public synchronized CartResult add(final ContextManager context, final Connection connection, final CourseItem item, final String learnerId,
			final String catalogPath, final Action action, final Object options, final AssignmentType assignmentType, final Object signature,
			final String remark) {
		// One learner holds a session once. Other learners may hold the same session in this cart.
		for (final Selection selection : selections) {
			// A cart item's session code is its course item's id, as CourseSelectionItem sets it.
			if (learnerId.equals(selection.getUserId()) && item.getId().equals(selection.getItem().getSessionCode())) {
				return CartResult.ALREADY_IN_CART;
			}
		}
		final CourseSelectionItem source = new CourseSelectionItem(item, action);
		final Selection selection = new Selection(this, source, EnrollmentStatus.NOT_STARTED);
		selection.setUserId(learnerId);
		selections.add(selection);
		return CartResult.ADDED;
	}

	/** Adds a charge taken with an item of the cart for the learner. */
	public synchronized CartResult addCharge(final ContextManager context, final ChargeSelection charge, final String learnerId, final Action action) {
		// A charge is kept only alongside a session the learner already has here; otherwise
		// nothing is added. The same charge added twice is kept twice.
		for (final Selection selection : selections) {
			if (learnerId.equals(selection.getUserId()) && charge.getCourseItemId().equals(selection.getItem().getSessionCode())) {
				charges.add(charge);
				return CartResult.ADDED;
			}
		}
		return CartResult.UNKNOWN;
	}
}
