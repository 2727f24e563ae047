/*
 * Maps one result-set row to a Resource2 in two steps. It first hands the row to the mapper
 * supplied by ResourceLookupDao, then stores one extra string column on the result through
 * setColumnValue. The name of that column is built once in a static initializer, so every mapRow
 * call reads the same column.
 */
package com.lorlator.dao.appl.resourcemanager;

import com.lorlator.appl.resourcedata.Resource2;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ResourceRowMapper implements RowMapper<Resource2> {


	@Override
	public final Resource2 mapRow(ResultSet resultSet)throws SQLException
	  {
	    // The delegate builds the whole object and this method only adds the extra column, so any
	    // other field mapping belongs in the delegate.
	    Resource2 resource = this.mapper.mapRow(resultSet);
	    resource.setColumnValue(resultSet.getString(columnName));
	    return resource;
	  }

	  /**
	   * Fetched once per instance, when the mapper object is constructed.
	   */
	  RowMapper<Resource2> mapper = ResourceLookupDao.getResourceMapper();

	private static final String columnName;
	  
	  // Decodes the column name when the class is loaded.
	  static
	  {
	    char[] chars = "".toCharArray();
	    int length = chars.length;
	    int index = 0;
	    int limit = length;
	    char[] buffer = chars;
	    int seed = 35;
	    int mode;
	    // Each pass of the outer loop does one of two things. In mode 1 it checks whether index
	    // has reached limit, and if so stores the string and exits. Otherwise it sets mode 0,
	    // which transforms one more char and returns to mode 1.
	    if (length <= 1) {
	      mode = 0;
	    }
	    else
	    {
	      mode = 1;
	    }
	    for (;;)
	    {
	      if (mode == 0)
	      {
	        int keyBase = seed;
	        char[] target = buffer;
	        int position = index;
	        for (;;)
	        {
	          char current = target[position];
	          int key;
	          switch (index % 7) {
	            case 0:
	              key = 235;
	              break;
	            case 1:
	              key = 43;
	              break;
	            case 2:
	              key = 49;
	              break;
	            case 3:
	              key = 175;
	              break;
	            case 4:
	              key = 59;
	              break;
	            case 5:
	              key = 178;
	              break;
	            default:
	              key = 203;
	              break;
	          }
	          // The XOR key depends on index modulo 7, so the key sequence repeats every seven
	          // characters.
	          target[position] = (char) (current ^ (keyBase ^ key));
	          index++;
	          // seed is a nonzero constant, so the inner loop always leaves after a single char.
	          if (seed != 0) {
	            break;
	          }
	          keyBase = seed;
	          target = buffer;
	          position = seed;
	        }
	        mode = 1;
	        continue;
	      }
	      if (limit <= index)
	      {
	        columnName = new String(buffer).intern();
	        break;
	      }
	      mode = 0;
	    }
	  }

	

}
