/*
 * Gathers what pricing a catalog needs (the transaction, optional channel, catalog and site
 * filters, a price list, a course with its catalog filter, and a locale) and turns it into a
 * CatalogView. The create factory looks the course up by the specification's module key and picks
 * its catalog filter by catalog key before calling the private constructor, so every instance
 * carries both. prepare then builds a billing calendar from the transaction's context manager and
 * connection. It asks the domain's catalog indexer for a CatalogTreeIndex and pairs that index
 * with the calendar's current term.
 */
package com.lorlator.tx.eCommerce;

import com.google.common.base.Optional;
import com.lorlator.appl.CatalogSpecification;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.ModuleTree;
import com.lorlator.appl.catalog.item.CatalogItem;
import com.lorlator.appl.pricing.ChargeType;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.order.CatalogTreeIndex;
import com.lorlator.order.PaymentAction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BillingCalendar;

import java.util.Map;

public final class PricingContext {

  public final TransactionContext transactionContext;
  public final Optional<String> channelFilter;
  public final Optional<String> catalogCode;
  public final PaymentAction priceList;
  public final Course catalogModule;
  public final CourseFilter catalogDefinition;
  public final Optional<String> siteCode;
  public final String localeCode;

  private PricingContext(TransactionContext transactionContext,
      Optional<String> channelFilter, Optional<String> catalogCode,
      PaymentAction priceList, Course module, CourseFilter catalogs,
      Optional<String> siteCode, String localeCode) {
    this.transactionContext = transactionContext;
    this.channelFilter = channelFilter;
    this.catalogCode = catalogCode;
    this.priceList = priceList;
    this.catalogModule = module;
    this.catalogDefinition = catalogs;
    this.siteCode = siteCode;
    this.localeCode = localeCode;
  }

  /**
   * The filter's charge type picks the source: USE_MODULE_SETTING returns the course's module
   * catalog items, and any other charge type returns the filter's own items.
   */
  final Map<String, CatalogItem> getCatalogs() {
    return (catalogDefinition.getChargeType() == ChargeType.USE_MODULE_SETTING) ? catalogModule
        .getModuleCatalogItems() : catalogDefinition.getCatalogItems();
  }

  public final CatalogView prepare() {
    /*
     * Resolves the billing calendar, then builds the catalog index for the
     * user's filter, site, catalog code and locale.
     */

    BillingCalendar clock = transactionContext.getContextManager()
        .getBillingCalendarFactory()
        .create(transactionContext.getContextManager(),
            transactionContext.getConnection(),
            transactionContext.assignment().orNull(), catalogDefinition);

    // The indexer is chosen by the session's domain key. An absent site code is sent as "*", an
    // absent catalog code is sent as null, and the user filter goes through resolveUserFilter.
    CatalogTreeIndex idx = ContextManager.getInstance().getServices()
        .getCatalogIndexer(transactionContext.getUserSession().getDomainKey())
        .buildIndex(transactionContext.getContextManager(),
            transactionContext.getConnection(), catalogDefinition,
            resolveUserFilter(transactionContext.getUserSession(), channelFilter),
            clock, priceList, siteCode.or("*"), catalogCode.orNull(),
            localeCode);

    return new CatalogView(idx, clock.currentTerm);
  }

  // A filter of "*" falls back to the session's own user id.
  static String resolveUserFilter(UserSession userSession,
      Optional<String> userFilter) {
    // An absent filter or "*" gives the alternate user id when the session has one, and the plain
    // user id otherwise. Any other value, such as "u42", is returned unchanged.
    return (userFilter.or("*").equals("*")) ? ((userSession.hasAlternateUserId()) ? userSession
        .getAlternateUserId().get() : userSession.getUserId()) : userFilter.get();
  }

  public static PricingContext create(TransactionContext transactionContext,
      Optional<String> channelFilter, Optional<String> catalogCode,
      PaymentAction priceList, CatalogSpecification specification,
      Optional<String> siteCode, String localeCode) {

    Course module = transactionContext.getContextManager().getServices().getCourseRepository()
        .findCourse(transactionContext.getConnection(), specification.moduleKey);
    // The course must be a ModuleTree for the cast to succeed. Guava's Optional.get throws
    // IllegalStateException when no filter matches the catalog key.
    CourseFilter catalogs = ((ModuleTree) module).findCatalogFilter(specification.catalogKey).get();

    return new PricingContext(transactionContext, channelFilter, catalogCode,
        priceList, module, catalogs, siteCode, localeCode);
  }

}
