package com.lorlator.appl.assessment;

/**
 * The access rule an exam is given with (Exam.getAccessRule). The first commit stores and reads none; the
 * exam only holds it.
 */
public final class ItemType {

	private ItemType() {
	}
}
