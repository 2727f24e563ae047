/*
 * Wraps a list of audit records and their column metadata in a one-way cursor. The constructor
 * checks the column count, next() moves to each record in turn, and getValue reads from the
 * current record. removeColumn finds a column by name, ignoring case, and drops it from every
 * record and from the metadata together.
 */
package com.lorlator.newreports.generators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AuditTrail
{
  private final List<AuditRecord> records;
  private final Iterator<AuditRecord> iterator;
  private AuditRecord current;
  private List<ColumnMetaData> columns = new ArrayList();
  private static final String errorMessage;

  // decodes the message used when the column count does not match the records
  static{
	  char[] cArray = "".toCharArray();
	  for (int i = 0; i < cArray.length; i++) {
	       cArray[i] =(char) (cArray[i] ^ (108 ^ (i % 7==0?98: 
	              (i % 7 == 1 ? 84 : (i % 7 == 2 ? 42 : (i % 7 == 3 ? 195 : (i % 7 == 4 ? 2 : (i % 7 == 5 ?227:188))))) 
	              )));
	    }
	    errorMessage =  new String(cArray).intern();  
  }
  public AuditTrail(List<ColumnMetaData> columns, List<AuditRecord> records)
  {
    // Only the first record is checked, and an empty list is accepted with any columns.
    if (!records.isEmpty()) {
      if (columns.size() != records.get(0).getColumnCount()) {
        throw new RuntimeException(errorMessage);
      }
    }
    this.records = records;
    // The iterator is built once here, so the records can be walked through only a single time.
    this.iterator = this.records.iterator();
    this.columns = columns;
  }
  
  public int getColumnCount()
  {
    return this.columns.size();
  }
  
  public int getDataColumnCount()
  {
    // Leaves out two columns of the total, so 7 columns give 5.
    return getColumnCount() - 2;
  }
  
  public boolean next()
  {
    if (this.iterator.hasNext())
    {
      this.current = this.iterator.next();
      return true;
    }
    return false;
  }
  
  public String getValue(int columnIndex)
  {
    // current stays null until next() has returned true.
    return this.current.getValue(columnIndex);
  }
  
  public String getColumnName(int columnIndex)
  {
    return this.columns.get(columnIndex).getName();
  }
  
  public int getColumnType(int columnIndex)
  {
    return this.columns.get(columnIndex).getType();
  }
  
  public void removeColumn(String name)
  {
    // Only the first match is removed, and an unknown name leaves everything unchanged.
    int index = indexOfColumn(name);
    if (index >= 0)
    {
      Iterator<AuditRecord> iter = this.records.iterator();
      while (iter.hasNext())
      {
        AuditRecord record = iter.next();
        record.values.remove(index);
      }
      this.columns.remove(index);
    }
  }
  
  public int indexOfColumn(String name)
  {
    for (int i = 0; i < getColumnCount(); i++)
    {
      String columnName = getColumnName(i);
      if (name.equalsIgnoreCase(columnName)) {
        return i;
      }
    }
    return -1;
  }
}
