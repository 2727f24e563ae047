/*
 * Abstract base that joins AbstractCriteria, typed on UserSearchCriteria, with the Searchable
 * interface; the constructor forwards criteria, name, label and description unchanged to the
 * superclass.
 */
package com.lorlator.appl.user.search2;

import com.lorlator.appl.search.criteria.AbstractCriteria;

public abstract class UserSearchBase extends AbstractCriteria<UserSearchCriteria>
    implements Searchable {
  
  
  protected UserSearchBase(UserSearchCriteria criteria,
      String name, String label, String description) {
    super(criteria, name, label, description);
  }
}
