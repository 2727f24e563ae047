/*
 * Maps one result row to the first e-signature configuration whose status column holds the enabled
 * code, paired with the row's signature string. Configurations are tried in the iteration order of
 * the supplied set, and null is returned when none of them is enabled.
 */
package com.lorlator.appl.organization;

import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SignatureStatus;
import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

class ESignatureRowMapper implements RowMapper<Pair<ESignatureConfig, String>>
{
  final AccessibleIdCollector owner;
  final Set configs;

  ESignatureRowMapper(final AccessibleIdCollector owner, final Set configs)
  {
    this.owner = owner;
    this.configs = configs;
  }

  @Override
  public Pair<ESignatureConfig, String> mapRow(final ResultSet rs)
    throws SQLException
  {
    String[] tokens = Organization3.tokens();
    Iterator condition = this.configs.iterator();
    while (condition.hasNext() )
    {
      ESignatureConfig config = (ESignatureConfig)condition.next();
      String value = rs.getString(config.getColumnName());
      // Calling equals on the constant means a SQL NULL status simply fails the test instead of
      // throwing.
      if (SignatureStatus.ENABLED.getCode().equals(value))
      {
        return new Pair(config, rs.getString(signatureColumn));
      }
      if(tokens == null)
          break;
    }
    return null;
  }

  private static final String signatureColumn = "".intern();
}
