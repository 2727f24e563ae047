package com.lorlator.appl.assessment;

/**
 * The access rule an exam is given with (Exam.getAccessRule); the exam only holds
 * it.
 */
public final class ItemType {

	/**
	 * No instance is made, and the class has no members.
	 */
	private ItemType() {
	}
}
