/*
 * Abstract base for handlers that run an appraisal transaction, resolve a RecordKey from it, build
 * a page for that key and load the key's appraisal bean; subclasses implement all four steps.
 */
package com.lorlator.appl.copy;

import com.lorlator.jsp.beans.AppraisalBean;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;

import java.io.IOException;
import java.sql.SQLException;

public abstract class AppraisalHandler {
	
	public abstract void execute(TransactionContext transaction) throws IOException, SQLException;
	public abstract RecordKey resolveKey(TransactionContext transaction);
	public abstract BasePage buildView(RecordKey key, boolean createNew, int perspective);
	public abstract AppraisalBean loadAppraisal(RecordKey key);
	
	/**
	 * True only when key, its category and its name are all non-null and equal the given values,
	 * so a null key gives false instead of throwing.
	 */
	protected final boolean matches(RecordKey key, String category, String name) {
		return key != null && key.getCategory() != null && key.getName() != null &&
				key.getCategory().equals(category) && key.getName().equals(name);
	}
}
