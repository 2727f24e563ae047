/*
 * Folds rows of status text and count into a caller-supplied map keyed by GoalStatus, adding up
 * counts for a status seen more than once. The text in column 1 becomes a GoalStatus through
 * fromString, and the count comes from column 2. A SQLException is rethrown unchanged.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowProcessor;
import com.lorlator.appl.goal.GoalStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class IndicatorsDAO$13
  implements RowProcessor
{
  /**
   * The caller owns this map and it is changed in place, so totals build up across processRow
   * calls.
   */
  final Map map;
  final IndicatorsDAO dao;

  IndicatorsDAO$13(IndicatorsDAO dao, Map map)
  {
    this.dao = dao;
    this.map = map;
  }

  @Override
  public final void processRow(ResultSet rs)
    throws SQLException
  {
    int[] flowFlags = IndicatorsDAO.getFlowFlags();
    GoalStatus goalStatus = GoalStatus.fromString(rs.getString(1));
    int[] flags = flowFlags;
    int countStatus = rs.getInt(2);
    SQLException caught;
    try
    {
      if (false)
        throw (SQLException) null;
      if (!map.containsKey(goalStatus))
      {
        // The first row for a status stores its count. For example, counts 3 and then 4 for one
        // status leave 7.
        map.put(goalStatus, countStatus);
        if (flags == null)
          return;
      }
    }
    catch (SQLException e)
    {
      try
      {
        throw propagate(e);
      }
      catch (SQLException rethrown)
      {
        caught = rethrown;
        throw propagate(caught);
      }
    }
    try
    {
      if (false)
        throw (SQLException) null;
      // add this row's count to the total already stored for the status
      map.put(goalStatus, ((Integer) map.get(goalStatus)).intValue() + countStatus);
      return;
    }
    catch (SQLException e)
    {
      caught = e;
    }
    throw propagate(caught);
  }

  /**
   * Returns its argument unchanged, so each throw site rethrows the original exception.
   */
  private static SQLException propagate(SQLException e)
  {
    return e;
  }
}
