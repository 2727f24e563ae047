/*
 * Base type for each kind of translatable content. A catalog pairs a name and an ObjectType with
 * three things: a rule set, a factory for the service that loads its entries, and a factory for an
 * XLIFF handler. The shared instances live in static fields, getAll gathers them into one array,
 * and findByName searches that array. A caller can go from a stored name back to the catalog and
 * then create an accessor for a connection, or a handler for a transaction.
 */
package com.lorlator.appl.language.translation;

import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.CatalogAccessor;
import com.lorlator.appl.language.CertificationAccessor;
import com.lorlator.appl.language.CompetencyLanguage;
import com.lorlator.appl.language.ContentAccessor;
import com.lorlator.appl.language.ContentItemAccessor;
import com.lorlator.appl.language.LanguageBundle2;
import com.lorlator.appl.language.LanguageBundleManager;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.language.LanguageIndexer;
import com.lorlator.appl.language.LanguageLoader;
import com.lorlator.appl.language.LearningObjectService;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContentContext;
import com.lorlator.core.UserSession;
import com.lorlator.dao.binders.CatalogEntry;
import com.lorlator.dao.binders.CertificationEntry;
import com.lorlator.dao.binders.CompetencyItem;
import com.lorlator.dao.binders.ContentBlock;
import com.lorlator.dao.binders.ContentItem2;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.dao.binders.ForumItem;
import com.lorlator.dao.binders.LocalizedEntry;
import com.lorlator.dao.binders.LocalizedTitle;
import com.lorlator.dao.binders.Question;
import com.lorlator.attribute.mapping.DynamicAttributeMapper;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.system.language.xliff.XliffHandler;
import com.lorlator.util.ErrorMessage;

import java.sql.Connection;

/**
 * T is the localized entry type and Service is the object service that loads such entries. Each
 * subclass fixes both together.
 */
public abstract class LanguageCatalog<T extends LocalizedEntry<?>, Service extends LearningObjectService<T, ?>> {

   /**
    * Each field aliases the INSTANCE of one subclass, so callers can name any kind through this
    * class alone.
    */
   public static final LanguageCatalog<CourseLabel, LanguageBundleManager> PRIMARY_CATALOG = CourseLanguage.INSTANCE;
   public static final LanguageCatalog<ForumItem, LanguageIndexer> SECONDARY_CATALOG = ForumLanguage.INSTANCE;
   public static final LanguageCatalog<CertificationEntry, CertificationAccessor> TERTIARY_CATALOG = CertificationLanguage.INSTANCE;
   public static final LanguageCatalog<LocalizedTitle, LanguageLoader> QUATERNARY_CATALOG = TestLanguage.INSTANCE;
   public static final LanguageCatalog<Question, LanguageBundle2> QUINARY_CATALOG = QuestionLanguage.INSTANCE;
   public static final LanguageCatalog<CatalogEntry, CatalogAccessor> SENARY_CATALOG = CatalogLanguage.INSTANCE;
   public static final LanguageCatalog<CompetencyItem, LanguageBundleService> SEPTENARY_CATALOG = CompetencyLanguage.INSTANCE;
   public static final LanguageCatalog<ContentItem2, ContentItemAccessor> OCTONARY_CATALOG = ContentItemLanguage.INSTANCE;
   public static final LanguageCatalog<ContentBlock, ContentAccessor> NONARY_CATALOG = ContentLanguage.INSTANCE;
   
   private final String name;
   private final ObjectType category;
   
   /**
    * Protected so that only subclasses create catalogs. The name is what findByName matches
    * against.
    */
   protected LanguageCatalog(String name, ObjectType category) {
      this.name = name;
      this.category = category;
   }

   public String getName() {
      return name;
   }
   
   public ObjectType getCategory() {
      return category;
   }
   
   /**
    * Accepts every mapper here. Subclasses can override this to narrow it.
    */
   public boolean accepts(DynamicAttributeMapper map) {
      return true;
   }
   
   protected abstract Rule[] getRules();
   
   /**
    * Linear search over getAll using equals. An unknown name or a null name returns null instead
    * of throwing. If two catalogs shared a name, the first in getAll order would win. The cast
    * back to the wide generic type is unchecked.
    */
   public static LanguageCatalog<LocalizedEntry<?>, LearningObjectService<LocalizedEntry<?>, ?>> findByName(String name) {
      for (LanguageCatalog<?, ?> catalog : LanguageCatalog.getAll()) {
         if (catalog.getName().equals(name)) {
            return (LanguageCatalog<LocalizedEntry<?>, LearningObjectService<LocalizedEntry<?>, ?>>) catalog;
         }
      }
      return null;
   }

   public final static LanguageCatalog<LocalizedEntry<?>, LearningObjectService<LocalizedEntry<?>, ?>>[] getAll() {
      // A new array is built on each call, so callers can change it freely. The order lists
      // OCTONARY before SEPTENARY, and findByName searches in that order.
      return new LanguageCatalog[] {
            LanguageCatalog.PRIMARY_CATALOG,
            LanguageCatalog.SECONDARY_CATALOG,
            LanguageCatalog.TERTIARY_CATALOG,
            LanguageCatalog.QUATERNARY_CATALOG,
            LanguageCatalog.QUINARY_CATALOG,
            LanguageCatalog.SENARY_CATALOG,
            LanguageCatalog.OCTONARY_CATALOG,
            LanguageCatalog.SEPTENARY_CATALOG,
            LanguageCatalog.NONARY_CATALOG
      };
   }

   /**
    * Each call builds a new ErrorMessage keyed by the category's message key.
    */
   public ErrorMessage createGroup() {
      return new ErrorMessage(category.getMessageKey());
   }

   /**
    * Every subclass receives the full set of request objects and passes on only those its service
    * constructor needs.
    */
   public abstract Service createAccessor(Connection connection, ContentContext ccontext, ContextManager context, UserSession session, AppConfig config, PermittedObjectPool objectPool);
   
   /**
    * Each call returns a new handler bound to the given transaction context.
    */
   public abstract XliffHandler createHandler(TransactionContext context);

   
}
