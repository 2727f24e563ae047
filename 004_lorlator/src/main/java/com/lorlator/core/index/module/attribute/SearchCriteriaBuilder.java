/*
 * Fluent builder that fills a SearchCriteria for module searches and configures a
 * LearningObjectSearchQuery alongside it. A caller picks one scope method (admin pool, internal or
 * learner), sets paging and an ordering handler, adds any filters, then calls build. build checks
 * that the three required steps happened, applies the built query to the criteria and returns the
 * same criteria object the constructor received. Filter methods write straight into the criteria,
 * while the scope methods also set the query's requester, source and page.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.Sets;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.BaseSearchParams;
import com.lorlator.appl.user.UserPreferences;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeValue;
import com.lorlator.core.CoreException;
import com.lorlator.core.FilterSpec;
import com.lorlator.core.index.IndexSource;
import com.lorlator.core.index.module.LearningObjectSearchQuery;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.SearchSource;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchCriteriaBuilder {
   private final SearchCriteria request;
   /**
    * Set by the scope methods, by withPageRange (also reached through withPaging and forUserPage)
    * and by withOrder respectively, and read only by ensureValid; nothing clears them.
    */
   private boolean scopeSet = false;
   private boolean hasPaging = false;
   private boolean hasOrder = false;
   /**
    * Wraps a fresh LearningObjectSearchRequest; only the scope methods configure it, and build
    * passes its built form to request.applyTo.
    */
   private LearningObjectSearchQuery searchQuery;
   /**
    * Organisation id that forLearner uses when there is no requester; assigned once by the static
    * block at the end of the class.
    */
   private static final String PLACEHOLDER;

   /**
    * The given criteria is filled in place and is the very object build returns.
    */
   public SearchCriteriaBuilder(SearchCriteria request) {
      this.request = request;
      this.searchQuery = new LearningObjectSearchQuery(new LearningObjectSearchRequest());
   }

   public SearchCriteriaBuilder() {
      this(new SearchCriteria());
   }

   /**
    * Limits the search to the admin index and to the session and learning object ids the pool
    * permits, with no requester on the query.
    */
   public SearchCriteriaBuilder forAdminPool(PermittedObjectPool adminPool) {
      this.request.setIndexRef(IndexSource.ADMIN_SIDE);
      this.request.setCatalogIds(adminPool.getObjectIds(ObjectType.LO_SESSION));
      this.request.setLearningObjectIds((Collection)adminPool.getObjectIds(ObjectType.LEARNING_OBJECT));
      this.scopeSet = true;
      this.searchQuery.withoutRequester();
      // The query's page is fixed at (1, 0) here, separate from the start and rows that
      // withPageRange writes into the criteria.
      this.searchQuery.withPage(1, 0);
      this.searchQuery.withSource(SearchSource.TEACH);
      return this;
   }

   /**
    * Only selects the internal index; unlike forAdminPool, no id limits are set on the criteria.
    */
   public SearchCriteriaBuilder forInternal() {
      this.request.setIndexRef(IndexSource.INTERNAL);
      this.scopeSet = true;
      this.searchQuery.withoutRequester();
      this.searchQuery.withPage(1, 0);
      this.searchQuery.withSource(SearchSource.TEACH);
      return this;
   }

   public SearchCriteriaBuilder forLearner(UserAccount requester, FilterSpec spec) {
      this.request.setIndexRef(IndexSource.LEARNER_SIDE);
      // Read before the requester check because the anonymous branch returns early only when no
      // current key is set; e.g. a null requester with no key leaves organisation ids
      // {PLACEHOLDER} and a query given a null requester.
      String currentFilterName = AttributeSearchHandler.getCurrentKey();
      if(requester == null) {
         this.request.setOrganisationIds(Collections.singleton(PLACEHOLDER));
         if(currentFilterName == null) {
            this.scopeSet = true;
            this.searchQuery.withRequester(spec, requester).withPage(1, 0).withSource(SearchSource.MODULE_SEARCH);
            return this;
         }
      }

      // Users with full access keep whatever organisation ids the criteria already holds, so no
      // organisation limit is added for them.
      if(!requester.hasFullAccess()) {
         this.request.setOrganisationIds(requester.getOrganisationScope().getOrganisationIds());
      }

      this.scopeSet = true;
      this.searchQuery.withRequester(spec, requester).withPage(1, 0).withSource(SearchSource.MODULE_SEARCH);
      return this;
   }

   public SearchCriteriaBuilder withKeyword(String keyword) {
      this.request.setTitle(keyword);
      return this;
   }

   public SearchCriteriaBuilder withIds(Set<String> ids) {
      this.request.setInstructorIds(ids);
      return this;
   }

   public SearchCriteriaBuilder withStates(Set<SessionStatus> states) {
      this.request.setCourseSet(states);
      return this;
   }

   public SearchCriteriaBuilder withRegion(String region) {
      this.request.setRegionCodes(Sets.newHashSet(new String[]{region}));
      return this;
   }

   public SearchCriteriaBuilder withLocale(String locale) {
      this.request.setCourseCode(locale);
      return this;
   }

   public SearchCriteriaBuilder withCategory(String category) {
      this.request.setAuthor(category);
      return this;
   }

   public SearchCriteriaBuilder withTitle(String requestedTitle) {
      this.request.setLanguageId(requestedTitle);
      return this;
   }

   public SearchCriteriaBuilder withTags(Set<String> tags) {
      this.request.setCatalogIds(tags);
      return this;
   }

   public SearchCriteriaBuilder fromDate(Timestamp fromDate) {
      this.request.setUpdatedAfter(fromDate);
      return this;
   }

   public SearchCriteriaBuilder toDate(Timestamp toDate) {
      this.request.setUpdatedBefore(toDate);
      return this;
   }

   public SearchCriteriaBuilder withText(String searchTerm) {
      this.request.setSearchText(searchTerm);
      return this;
   }

   /**
    * Stores the mode and column as a pair; this does not satisfy the ordering check in build,
    * which only withOrder does.
    */
   public SearchCriteriaBuilder sortedBy(SortMode sortMode, ColumnSorting sortBy) {
      this.request.setSortOrder(Pair.of(sortMode, sortBy));
      return this;
   }

   public SearchCriteriaBuilder withWeights(Map<String, Integer> weights) {
      this.request.setTermCounts(weights);
      return this;
   }

   public SearchCriteriaBuilder forUserPage(int page, UserPreferences scope) {
      return this.withPaging(page, scope.getPageSize());
   }

   public SearchCriteriaBuilder withPaging(int page, int pageSize) {
      // Turns the page number into a start index with BaseSearchParams.getStartIndex and passes
      // the page size on as the row count.
      return this.withPageRange(BaseSearchParams.getStartIndex(page, pageSize), pageSize);
   }

   /**
    * The second argument is stored as the row count, not an end index; withPaging passes the page
    * size in that position.
    */
   public SearchCriteriaBuilder withPageRange(int fromIndex, int toIndex) {
      this.request.setStart(fromIndex);
      this.request.setRows(toIndex);
      this.hasPaging = true;
      return this;
   }

   /**
    * The given IndexModule goes into the criteria as its filter handler, and this is the call that
    * sets the order flag build requires.
    */
   public SearchCriteriaBuilder withOrder(IndexModule ordering) {
      this.request.setFilterHandler(ordering);
      this.hasOrder = true;
      return this;
   }

   public SearchCriteriaBuilder withAttributes(List<DynamicAttributeValue> dynamicAttributes) {
      this.request.setAttributes(dynamicAttributes);
      return this;
   }

   public SearchCriteria build() throws CoreException {
      // Validation runs before applyTo, so a builder missing scope, paging or order throws
      // CoreException without the query being applied.
      this.ensureValid();
      this.request.applyTo(this.searchQuery.build());
      return this.request;
   }

   // scope, paging and order must all have been set before building
   private void ensureValid() throws CoreException {
      // The nesting checks scope first, then paging, then order; the three CoreExceptions carry no
      // message, so the exception alone does not tell which step was missing.
      if(this.scopeSet) {
         if(this.hasPaging) {
            if(this.hasOrder) {
               ;
            } else {
               throw new CoreException();
            }
         } else {
            throw new CoreException();
         }
      } else {
         throw new CoreException();
      }
   }

   public SearchCriteriaBuilder withEnabled(boolean enabled) {
      this.request.setShowInCatalogOnly(enabled);
      return this;
   }

   public SearchCriteriaBuilder withOptionalFlag(Boolean optionalFlag) {
      this.request.setArchived(optionalFlag);
      return this;
   }

   public SearchCriteriaBuilder withLearningTypes(Set<Module> learningTypes) {
      this.request.setLearningTypes(learningTypes);
      return this;
   }

   public SearchCriteriaBuilder withEnabledLearningTypes(Set<String> enabledLearningTypes) {
      this.request.setEnabledLearningTypes(enabledLearningTypes);
      return this;
   }

   public SearchCriteriaBuilder withFeatured(boolean featured) {
      this.request.setFeatured(featured);
      return this;
   }

   public SearchCriteriaBuilder withExcludedIds(Set<String> excludedIds) {
      this.request.setDynamicAttributeIds(excludedIds);
      return this;
   }

   public SearchCriteriaBuilder withPublished(boolean publishedCatalog) {
      this.request.setAdvancedSearch(publishedCatalog);
      return this;
   }

   static {
      // the constant is stored XOR-encoded and decoded once when the class loads
      char[] chars = "".toCharArray();
      int key = 156;
      // Each character is XORed with key ^ mask, where the mask is picked by position modulo 7, so
      // the mask pattern repeats every seven characters.
      for(int i = 0; i < chars.length; ++i) {
         int mask;
         switch(i % 7) {
         case 0:
            mask = 152;
            break;
         case 1:
            mask = 55;
            break;
         case 2:
            mask = 8;
            break;
         case 3:
            mask = 130;
            break;
         case 4:
            mask = 16;
            break;
         case 5:
            mask = 135;
            break;
         default:
            mask = 213;
         }

         chars[i] = (char)(chars[i] ^ (key ^ mask));
      }

      PLACEHOLDER = (new String(chars)).intern();
   }
}
