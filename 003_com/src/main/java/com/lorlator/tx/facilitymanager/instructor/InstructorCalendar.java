/*
 * Runs the instructor calendar transaction: it builds a calendar page from the transaction context
 * and passes that same page to the page's own controller for display.
 */
package com.lorlator.tx.facilitymanager.instructor;

import com.lorlator.appl.instructor.InstructorCalendarPage;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class InstructorCalendar implements Transaction {

	@Override
	public void execute(TransactionContext transactionContext) { 
		InstructorCalendarPage calendar = new InstructorCalendarPage(transactionContext);
		calendar.getController().display(calendar);
	}

}
