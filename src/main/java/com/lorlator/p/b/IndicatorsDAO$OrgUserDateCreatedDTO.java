package com.lorlator.p.b;

import java.sql.Timestamp;

/**
 * An organization user's org and the date the user was created.
 */
class IndicatorsDAO$OrgUserDateCreatedDTO
{
  final String orgId;
  /**
   * The Timestamp passed in is held as is, not copied.
   */
  final Timestamp dateCreated;

  IndicatorsDAO$OrgUserDateCreatedDTO(String orgId, Timestamp dateCreated)
  {
    this.orgId = orgId;
    this.dateCreated = dateCreated;
  }
}
