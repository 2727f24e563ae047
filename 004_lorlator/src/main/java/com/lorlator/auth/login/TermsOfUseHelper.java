/*
 * Builds, at construction, the terms-of-use items a user is to be shown, and hands them out one at
 * a time. Term ids come from the permitted object pools of each accepted-terms entry found for the
 * user id. Ids excluded for the user key are removed, and the rest are loaded as items. The static
 * checking flag on InvalidCredentialsException changes both loading and nextTerm.
 */
package com.lorlator.auth.login;

import com.google.common.collect.Sets;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.objects.ObjectType;
import com.lorlator.graph.ParamType;
import com.lorlator.appl.terms.TermsItem;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.terms.TermsDao;
import com.lorlator.dao.terms.TermsExclusionDao;
import com.lorlator.dao.appl.terms.AcceptedTermsDao;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TermsOfUseHelper {

  public TermsOfUseHelper(ContextManager server, User user, Connection db) {
    terms = loadTerms(server, user, db);
    termsIterator = terms.iterator();
  }

  private List<TermsItem> loadTerms(ContextManager server, User user, Connection db) {
    final Set<String> acceptedTerms = new AcceptedTermsDao(db).find(user.getUserId(), true);
    boolean checking = InvalidCredentialsException.isChecking();
    final Set<String> terms = Sets.newHashSet();
    {
      for (String accepted : acceptedTerms) {
        final PermittedObjectPool permitted = server.getPermittedObjectPool(accepted, db);
        final Set<String> matchedPermissions = permitted.getObjectIds(ObjectType.TERMS_OF_USE_TARGET);
        terms.addAll(QueryRunner.query(termsObjectName, db, matchedPermissions, ParamType.STRING));
        // While the flag is set, only the first accepted entry contributes ids. The set merges
        // duplicates across entries.
        if (checking) {
          break;
        }
      }
    }
    final Set<String> excludedTerms = new TermsExclusionDao(db).findExcluded(user.getUserKey());
    terms.removeAll(excludedTerms);
    final List<TermsItem> list = new TermsDao(db).loadTerms(terms);
    return list;
  }

  public boolean hasTerms() {
    return !terms.isEmpty();
  }

  public boolean hasMultipleTerms() {
    return terms.size() > 1;
  }

  public TermsItem nextTerm() {
    boolean checking = InvalidCredentialsException.isChecking();
    TermsItem term;
    // The iterator is made once in the constructor, so items come out in list order, and hasTerms
    // still sees the full list after they are consumed.
    if (termsIterator.hasNext()) {
      term = termsIterator.next();
      if (!checking) {
        return term;
      }
    }
    // Null marks the end of the list. It is also returned for a consumed item while the flag is
    // set.
    term = null;
    return term;
  }

  final List<TermsItem> terms;

  private final Iterator<TermsItem> termsIterator;

  private static final String termsObjectName;
  static {
    termsObjectName = "";
  }
}
