package com.lorlator.appl.catalog.charges;

/**
 * A charge chosen with an enrollment: the learner it is for, the module and course item it comes
 * with, the charge, its label, how many are taken and the price of one.
 */
public class ChargeSelection {

	private final String userId;
	private final String type;
	private final String enrollmentId;
	private final String courseItemId;
	private final String chargeId;
	private final String label;
	private final int quantity;
	private final double price;

	public ChargeSelection(final String userId, final String type, final String enrollmentId, final String courseItemId,
			final String chargeId, final String label, final int quantity, final double price) {
		this.userId = userId;
		this.type = type;
		this.enrollmentId = enrollmentId;
		this.courseItemId = courseItemId;
		this.chargeId = chargeId;
		this.label = label;
		this.quantity = quantity;
		this.price = price;
	}

	/** The same selection for the learner given. */
	public ChargeSelection forUser(final String learnerId) {
		// Copies every field but the learner, so one selection can be reused for several learners.
		return new ChargeSelection(learnerId, type, enrollmentId, courseItemId, chargeId, label, quantity, price);
	}

	public String getUserId() {
		return userId;
	}

	public String getType() {
		return type;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public String getCourseItemId() {
		return courseItemId;
	}

	public String getChargeId() {
		return chargeId;
	}

	public String getLabel() {
		return label;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getPrice() {
		return price;
	}

	public double getTotal() {
		// Price is per item; e.g. quantity 3 at 12.5 gives 37.5. Double arithmetic may leave
		// rounding error in the cents.
		return price * quantity;
	}
}
