/*
 * Contract for a column over row type T and target type C: it titles, formats and sets row values,
 * checks filter support and target compatibility, writes a value into a target using session and
 * reader settings, and renders header, cell and footer table cells.
 */
package com.lorlator.q.lookup;

import com.lorlator.config.context.ContextSettings;
import com.lorlator.service.ServiceException2;
import com.lorlator.report.SessionContext;
import com.lorlator.report.request.ReaderSettings;

import java.util.ResourceBundle;

import org.apache.ecs.html.TD;

public interface ColumnDescriptor <T, C>{
	final static String SEPARATOR = "|";
	
	String getTitle();
	String formatValue(T p1, ResourceLookup p2);
	boolean isEditable();
	void setValue(T p1, Object p2) throws ServiceException2;
	boolean supportsFilter(ContextSettings p1);
	boolean isCompatibleWith(C p1);
	void writeValue(C p1, Object p2, SessionContext p3, ReaderSettings p4) throws ServiceException2;
	int getColumnIndex();
	TD renderHeader(ResourceBundle p1);
	TD renderCell(ResourceBundle p1, ContextSettings p2);
	TD renderFooter(ResourceBundle p1);
}
