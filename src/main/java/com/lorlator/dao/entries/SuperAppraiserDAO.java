package com.lorlator.dao.entries;

import com.lorlator.appl.appraisal.Participant;
import com.lorlator.core.RequestContext;
import com.lorlator.db.RowMapper;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;

import java.sql.Connection;
import java.util.List;

/**
 * The super appraisers of the appraisal templates: users who see every appraisal of a template,
 * kept in their order for each template.
 */
public class SuperAppraiserDAO
{
  /**
   * Ordered by position, so appraisers come back in their order for the template.
   */
  private static final String FIND_BY_TEMPLATE =
    "SELECT user_id, user_name, position FROM super_appraisers WHERE template_id = ? ORDER BY position";
  /**
   * Unordered: used only to test whether any row exists.
   */
  private static final String FIND_USER =
    "SELECT user_id, user_name, position FROM super_appraisers WHERE user_id = ?";

  // Maps a row of user key, name and position to a participant.
  static final RowMapper<Participant> rowMapper =
    rs -> new Participant(rs.getString(1), rs.getString(2), rs.getInt(3));

  final Connection connection;
  final RequestContext context;

  public SuperAppraiserDAO(final Connection connection, final RequestContext context)
  {
    this.connection = connection;
    this.context = context;
  }

  /** Whether the user is a super appraiser of any template. */
  public boolean isSuperAppraiser(final String userId)
  {
    // True when the user has a row for at least one template.
    return !QueryRunner.queryList("SuperAppraiserDAO.isSuperAppraiser", connection, FIND_USER, rowMapper,
        new StringParam(userId)).isEmpty();
  }

  /** The super appraisers of the template, in their order. */
  public List<Participant> getSuperAppraisers(final String templateId)
  {
    return QueryRunner.queryList("SuperAppraiserDAO.getSuperAppraisers", connection, FIND_BY_TEMPLATE, rowMapper,
        new StringParam(templateId));
  }
}
