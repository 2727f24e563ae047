/*
 * Builds a map from participant key to approver chain while result rows are read. Each row is
 * mapped by the DAO's shared row mapper, then appended to its key's chain.
 */
package com.lorlator.dao.entries;

import com.lorlator.appl.appraisal.ApproverChain;
import com.lorlator.appl.appraisal.Participant;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

// Groups mapped participants into approver chains by their key.
class RowGrouper
  implements RowProcessor
{
  /**
   * The caller's map, filled in place through this reference.
   */
  final Map rowGroups;
  final SuperAppraiserDAO dao;
  
  RowGrouper( final SuperAppraiserDAO dao, final Map map )
  {
    this.rowGroups = map;
    this.dao = dao;
  }


  @Override
  public void processRow(ResultSet rs) throws SQLException {
    Participant p = SuperAppraiserDAO.rowMapper.mapRow(rs);
    // The first row for a key creates an empty chain. Later rows reuse it, so each chain keeps the
    // rows' arrival order.
    if (!rowGroups.containsKey(p.getKey())) {
      ApproverChain chain = new ApproverChain(new ArrayList());
      rowGroups.put(p.getKey(), chain);
    }
    ((ApproverChain)rowGroups.get(p.getKey())).getApprovers().add(p);
  }
}
