package com.lorlator.newreports.columns;

import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class Column {
	protected final String name;

	public Column(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	protected abstract CellValue extractValue(ResultSet resultSet,
			ReportContext ctx) throws SQLException;
	  static {
		    if (checkInit() == 0)
		      setInitFlag(116);
		  }
	  private static int initFlag;

	  public static void setInitFlag(int paramInt)
	  {
	    initFlag = paramInt;
	  }

	  public static int getInitFlag()
	  {
	    return initFlag;
	  }

	  // 69 while the flag is still unset, 0 once it has been set
	  public static int checkInit()
	  {
	    if (getInitFlag() == 0)
	      return 69;
	    return 0;
	  }
}
