/*
 * Turns each result row into an HTML option for a job profile catalog list. It adds a row only
 * when the context's permitted object pool allows that catalog.
 */
package com.lorlator.tx.comp.editor;

import com.lorlator.db.RowProcessor;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.ecs.html.Option;

final class OptionRowCollector implements RowProcessor {
	
	final TransactionContext context;
	final List options;
	final String selectedValue;
	
	OptionRowCollector(TransactionContext context, List list, String s) {
		this.context = context;
		options = list;
		selectedValue = s;
	}
	@Override
	public final void processRow(ResultSet set) throws SQLException {
		// Column 1 is the catalog key; with the catalog object type's prefix in front, it becomes
		// the resource name that the permission check looks up.
		String resource = ObjectType.JOB_PROFILE_CATALOG.getPrefix() + set.getString(1);
		String value = set.getString(2);
		String category = set.getString(3);
		
		if (context.getPermittedObjectPool().isPermitted(ObjectType.JOB_PROFILE_CATALOG, resource)) {
			// Column 2 is the option value and column 3 its visible text; an option is selected
			// only when its value equals selectedValue, so a null selectedValue selects nothing.
			options.add(new Option().setValue(value).setSelected(value.equals(selectedValue)).addElement(category));
		}
	}
}
