package com.lorlator.dao.appl.payment;

import com.lorlator.appl.receivable.AssignmentType;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One row of a course's payment status: what the transaction came from, its date, amount and
 * tokens, and the dates by which it is due and after which it expires.
 */
public class CourseStatusRow {

	/**
	 * These fields are exposed through getters only. This class declares no setters.
	 */
	private AssignmentType type;
	private Timestamp date;
	/**
	 * Amount and tokens are BigDecimal, so decimal values keep their exact scale.
	 */
	private BigDecimal amount;
	private BigDecimal tokens;
	private Timestamp dueDate;
	private Timestamp expiryDate;

	public AssignmentType getType() {
		return type;
	}

	public Timestamp getDate() {
		return date;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public BigDecimal getTokens() {
		return tokens;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}
}
