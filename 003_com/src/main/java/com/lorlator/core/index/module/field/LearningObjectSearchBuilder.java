/*
 * Gathers filters for a learning object search into a ModuleSearchCriteria through chained calls,
 * while a LearningObjectSearchRequestBuilder builds the matching request. build only succeeds once
 * three things are set: a scope (adminSearch, internalSearch or learnerSearch), paging (withLimit,
 * directly or through withPage or forUser), and a sort order (withSortOrder). It then attaches the
 * built request to the criteria and returns that same criteria object. Setters overwrite earlier
 * values, so call order matters. For example, withIds called after
 * adminSearch(PermittedObjectPool) replaces the permitted ids that adminSearch stored.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.user.PageSizeSetting;
import com.lorlator.appl.user.User;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeValue;
import com.lorlator.core.CoreException;
import com.lorlator.core.UserGroupFilter;
import com.lorlator.core.index.SearchSide;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchRequestBuilder;
import com.lorlator.core.index.module.SearchType;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LearningObjectSearchBuilder
{

  /**
   * Mutated in place by every with-method. A criteria passed to the constructor is therefore
   * changed for whoever else holds it.
   */
  private final ModuleSearchCriteria criteria;
  
  private LearningObjectSearchRequestBuilder request;
  
  /**
   * Set by each scope method, and checked by checkComplete together with paged and sorted.
   */
  private boolean userScoped = false;
  
  private boolean paged = false;
  
  private boolean sorted = false;
  
  /**
   * The request builder always wraps a fresh LearningObjectSearchRequest, whatever the criteria
   * already holds.
   */
  public LearningObjectSearchBuilder(ModuleSearchCriteria oCriteria)
  {
    this.criteria = oCriteria;
    this.request = new LearningObjectSearchRequestBuilder(new LearningObjectSearchRequest());
  }
  
  public LearningObjectSearchBuilder()
  {
    this(new ModuleSearchCriteria());
  }
  
  public LearningObjectSearchBuilder withEnabled(boolean bEnabled)
  {
    criteria.setEnabled(bEnabled);
    return this;
  }
  
  public LearningObjectSearchBuilder withActive(Boolean bActive)
  {
    criteria.setActive(bActive);
    return this;
  }
  
  public LearningObjectSearchBuilder withPublished(boolean bPublished)
  {
    criteria.setPublished(bPublished);
    return this;
  }
  
  public LearningObjectSearchBuilder withSearchable(boolean bSearchable)
  {
    criteria.setSearchable(bSearchable);
    return this;
  }
  
  /**
   * Limits both the sessions and the learning object ids to what the pool permits, then applies
   * the same internal scope, paginate(1, 0) and TEACH usage as internalSearch.
   */
  public LearningObjectSearchBuilder adminSearch(PermittedObjectPool connectionScope)
  {
    criteria.setSide(SearchSide.ADMIN_SIDE);
    criteria.setConnection(connectionScope.getPermitted(ObjectType.LO_SESSION));
    criteria.setIds(connectionScope.getPermitted(ObjectType.LEARNING_OBJECT));
    this.userScoped = true;
    this.request.applyInternalScope();
    this.request.paginate(1, 0);
    this.request.setUsage(SearchType.TEACH);
    return this;
  }
  
  /** A search for a report: on the administrator's side when the report's user is one. */
  public LearningObjectSearchBuilder adminSearch(boolean bAdmin)
  {
    // Passing false sets the same internal side that internalSearch uses. The request setup below
    // is identical in both cases.
    criteria.setSide(bAdmin ? SearchSide.ADMIN_SIDE : SearchSide.INTERNAL);
    this.userScoped = true;
    this.request.applyInternalScope();
    this.request.paginate(1, 0);
    this.request.setUsage(SearchType.TEACH);
    return this;
  }
  
  /**
   * Does the same as adminSearch(false).
   */
  public LearningObjectSearchBuilder internalSearch()
  {
    criteria.setSide(SearchSide.INTERNAL);
    this.userScoped = true;
    this.request.applyInternalScope();
    this.request.paginate(1, 0);
    this.request.setUsage(SearchType.TEACH);
    return this;
  }
  
  public LearningObjectSearchBuilder learnerSearch(User oUser, UserGroupFilter userGroupsForfilteringLO)
  {
    criteria.setSide(SearchSide.LEARNER_SIDE);
    // With no user, the search runs for anonymousRole alone. A super user falls through both
    // branches, so whatever roles the criteria already held are left as they were.
    if (oUser == null) {
      criteria.setRoles(Collections.singleton(anonymousRole));
    } else if (!oUser.isSuperUser()) {
      // Copies the user's roles into a new set, so later changes to that set do not touch the
      // user.
      criteria.setRoles(Sets.newHashSet(oUser.getAllRoles()));
    } 
    this.userScoped = true;
    // The learner scope takes the group filter and the user, possibly null. Unlike the other
    // scopes, it uses MODULE_SEARCH usage.
    this.request.applyLearnerScope(userGroupsForfilteringLO,oUser).paginate(1, 0).setUsage(SearchType.MODULE_SEARCH);
    return this;
  }
  
  public LearningObjectSearchBuilder withSearchText(String sText)
  {
    criteria.setSearchText(sText);
    return this;
  }
  
  public LearningObjectSearchBuilder withIds(Set<String> ids)
  {
    criteria.setIds(ids);
    return this;
  }
  
  public LearningObjectSearchBuilder withRegions(Set<EnrollmentStatus> regionIds)
  {
    criteria.setRegions(regionIds);
    return this;
  }
  
  /**
   * Replaces the region code set with a one-element set, so calling this twice keeps only the last
   * code.
   */
  public LearningObjectSearchBuilder withRegionCode(String code)
  {
    criteria.setRegionCodes(Sets.newHashSet(new String[] { code }));
    return this;
  }
  
  public LearningObjectSearchBuilder withTitle(String sTitle)
  {
    criteria.setTitle(sTitle);
    return this;
  }
  
  public LearningObjectSearchBuilder withLearningTypes(Set<Module> types)
  {
    criteria.setLearningTypes(types);
    return this;
  }
  
  public LearningObjectSearchBuilder withAuthor(String sAuthor)
  {
    criteria.setAuthor(sAuthor);
    return this;
  }
  
  public LearningObjectSearchBuilder withEnabledLearningTypes(Set<String> enabledLearningTypes)
  {
    criteria.setEnabledLearningTypes(enabledLearningTypes);
    return this;
  }
  
  public LearningObjectSearchBuilder withDescription(String sDescription)
  {
    criteria.setDescription(sDescription);
    return this;
  }
  
  public LearningObjectSearchBuilder withLanguages(Set<String> languages)
  {
    criteria.setLanguages(languages);
    return this;
  }
  
  public LearningObjectSearchBuilder withOwner(String sOwner)
  {
    criteria.setOwner(sOwner);
    return this;
  }
  
  public LearningObjectSearchBuilder withTags(Set<String> sTags)
  {
    criteria.setTags(sTags);
    return this;
  }
  
  public LearningObjectSearchBuilder modifiedAfter(Timestamp oModifiedAfter)
  {
    criteria.setModifiedAfter(oModifiedAfter);
    return this;
  }
  
  public LearningObjectSearchBuilder modifiedBefore(Timestamp oModifiedBefore)
  {
    criteria.setModifiedBefore(oModifiedBefore);
    return this;
  }
  
  /**
   * Stores the sort pair only. It does not count as the sort order that build requires;
   * withSortOrder is still needed.
   */
  public LearningObjectSearchBuilder sortBy(OrdinalSentinel sentinel, ColumnSorting sorting)
  {
    criteria.setSort(Pair.of(sentinel, sorting));
    return this;
  }
  
  public LearningObjectSearchBuilder withWeights(Map<String, Integer> mWeights)
  {
    criteria.setWeights(mWeights);
    return this;
  }
  
  /**
   * Takes the page size from the user's PageSizeSetting.
   */
  public LearningObjectSearchBuilder forUser(int nPageNumber, PageSizeSetting pageSize)
  {
    return withPage(nPageNumber, pageSize.getPageSize());
  }
  
  /**
   * Turns a page number into a start offset with AbstractSearch.computeOffset before passing it
   * on.
   */
  public LearningObjectSearchBuilder withPage(int nPageNumber, int nPageSize)
  {
    return withLimit(AbstractSearch.computeOffset(nPageNumber, nPageSize), nPageSize);
  }
  
  /**
   * The first argument goes to the criteria's start, so it is an offset, which is what withPage
   * supplies, rather than a page number.
   */
  public LearningObjectSearchBuilder withLimit(int pageIndex, int pageSize)
  {
    criteria.setStart(pageIndex);
    criteria.setLimit(pageSize);
    this.paged = true;
    return this;
  }
  
  /**
   * The only call that satisfies the sorted check in build.
   */
  public LearningObjectSearchBuilder withSortOrder(ReportModule sortOrder)
  {
    criteria.setSortOrder(sortOrder);
    this.sorted = true;
    return this;
  }
  
  public LearningObjectSearchBuilder withAttributes(List<DynamicAttributeValue> attributes)
  {
    criteria.setAttributes(attributes);
    return this;
  }
  
  /**
   * Checks completeness before building the request, so an incomplete builder throws without
   * attaching anything. Repeated calls return the same criteria each time.
   */
  public ModuleSearchCriteria build()
    throws CoreException
  {
    checkComplete();
    criteria.setSearchRequest(request.build());
    return criteria;
  }
  
  private void checkComplete()
    throws CoreException
  {
    // Throws a bare CoreException, with nothing saying which of scope, paging or sort order is
    // missing.
    if ((!this.userScoped) || (!this.paged) || (!this.sorted)) {
      throw new CoreException();
    }
  }

  /**
   * The single role given to the criteria when learnerSearch receives a null user.
   */
  private static final String anonymousRole;

  // the literal is stored encoded: each char is XORed with 36 and a key chosen by its position
  static
  {
    char[] chars = "".toCharArray();
    int i = 0;
    do
    {
      int key;
      switch (i % 7)
      {
        case 0:
          key = 144;
          break;
        case 1:
          key = 141;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 56;
          break;
        case 4:
          key = 229;
          break;
        case 5:
          key = 188;
          break;
        default:
          key = 221;
          break;
      }
      chars[i] = (char) (chars[i] ^ (36 ^ key));
      i++;
    }
    while (i < chars.length);
    anonymousRole = new String(chars).intern();
  }

}
