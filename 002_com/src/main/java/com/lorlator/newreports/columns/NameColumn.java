package com.lorlator.newreports.columns;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

class NameColumn extends Column {
	private final String firstNameColumn;
	private final String middleNameColumn;
	private final String lastNameColumn;

	public NameColumn(String name, String firstNameColumnToExtractFrom,
			String middleNameColumnFromExtractFrom, String lastNameColumnToExtractFrom) {
		super(name);
		this.middleNameColumn = middleNameColumnFromExtractFrom;
		this.lastNameColumn = lastNameColumnToExtractFrom;
		this.firstNameColumn = firstNameColumnToExtractFrom;
	}

	@Override
	public final CellValue extractValue(ResultSet resultset, ReportContext reportContext)
			throws SQLException {
		int initFlag = Column.getInitFlag(); 
		UserName userName = new UserName(resultset.getString(firstNameColumn), resultset.getString(middleNameColumn),
				resultset.getString(lastNameColumn));
		
		CellValue cellValue = CellFactory.createCell(reportContext.getNameFormatter().formatNameAndPid(userName));
		
		if( ViewContext.getCurrent() == null ){
			initFlag += 1;
			Column.setInitFlag(initFlag);
		}
		return cellValue;
	}
}
