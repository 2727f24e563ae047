/*
 * Runs the instructor calendar editing transaction: it builds an editor page from the transaction
 * context and passes that same page to the page's own controller to edit.
 */
package com.lorlator.tx.facilitymanager.instructor;

import com.lorlator.calendar.CalendarAccessException;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.appl.instructor.InstructorCalendarEditorPage;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.SQLException;

public class InstructorCalendarEditor implements Transaction {

	@Override
	public void execute(TransactionContext transactionContext) throws IOException, SQLException, CalendarValidationException, AuthenticationRequiredException, CalendarAccessException { 
		InstructorCalendarEditorPage editor = new InstructorCalendarEditorPage(transactionContext);
		editor.getController().edit(editor);
	}

}
