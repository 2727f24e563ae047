/*
 * Builds a person-name cell from three result-set columns (last, first and middle name), using the
 * name formatter held by the report context.
 */
package com.lorlator.newreports.columns;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.ReportCells.ReportCell;
import com.lorlator.util.ReportCells.CellFactory;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

class NameColumn extends Column {

	private final String lastNameColumn;
	
	private final String firstNameColumn;
	
	private final String middleNameColumn;
	
	public NameColumn(final String name, final String lastNameColumn, final String firstNameColumn, final String middleNameColumn) {
		super(name);
		// The fields are assigned in a different order from the constructor parameters, which take
		// last, first and middle.
		this.firstNameColumn = firstNameColumn;
		this.middleNameColumn = middleNameColumn;
		this.lastNameColumn = lastNameColumn;
	}

	@Override
	public final ReportCell readValue(final ResultSet resultSet, final ReportContext reportContext) throws SQLException {
		// The shared flag is sampled before the name is read.
		boolean initialized = Column.isInitialized();
		
		final UserName userName = new UserName(
				resultSet.getString(this.lastNameColumn), resultSet.getString(this.firstNameColumn), resultSet.getString(this.middleNameColumn));
		final ReportCell trv = CellFactory.createCell(reportContext.getNameFormatter().formatNameAndPid(userName));

		// When no ViewContext is current, the flag is set to the opposite of the value sampled
		// above. Successive rows read outside a view therefore switch it between true and false.
		if(ViewContext.getCurrent() == null)	Column.setInitialized(!initialized);
		return trv;
	}

}
