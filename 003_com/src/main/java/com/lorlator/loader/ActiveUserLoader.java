/*
 * Collects the names of the NamedValue records returned by a Resources DAO on the context's
 * connection and stores them as the policy context's excluded names, through a shared singleton
 * handler.
 */
package com.lorlator.loader;

import com.google.common.collect.Sets;
import com.lorlator.appl.option.NamedValue;
import com.lorlator.dao.appl.option.Resources;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ActiveUserLoader extends BaseHandler {
  private ActiveUserLoader() {
    super(false);
  }

  public static ActiveUserLoader INSTANCE = new ActiveUserLoader();

  @Override
  public void load(PolicyContext policyContext) {
    Connection connection = policyContext.getConnection();
    Resources dao = new Resources(connection);
    List<NamedValue> namedValues = dao.findAll(false, true);
    // The set is sized to the record count because each record adds at most one name; duplicate
    // names collapse into one entry.
    Set<String> excluded = Sets.newHashSetWithExpectedSize(namedValues.size());
    int[] flags = BaseHandler.controlFlags();
    Iterator iterator = namedValues.iterator();

    while(iterator.hasNext()) {
      NamedValue namedValue = (NamedValue)iterator.next();
      excluded.add(namedValue.getName());
      // When controlFlags() returns null, the loop stops after the first record, so at most one
      // name is excluded.
      if (flags == null) {
        break;
      }
    }

    policyContext.setExcludedNames(excluded);
  }
}
