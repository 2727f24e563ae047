/*
 * Defines catalog content as one shared kind of translatable object. The static block first builds
 * the name, and then the constructor ties that name to ObjectType.CATALOG. The overrides supply
 * three things: the key rules from CatalogKey, a CatalogAccessor that loads entries, and a
 * CatalogXliffHandler for XLIFF exchange. The single instance is reached through INSTANCE or
 * LanguageCatalog.SENARY_CATALOG.
 */
package com.lorlator.appl.language.translation;

import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.CatalogAccessor;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContentContext;
import com.lorlator.core.UserSession;
import com.lorlator.dao.binders.CatalogEntry;
import com.lorlator.dao.binders.CatalogKey;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.system.language.xliff.CatalogXliffHandler;
import com.lorlator.tx.system.language.xliff.XliffHandler;

import java.sql.Connection;

public class CatalogLanguage extends LanguageCatalog<CatalogEntry, CatalogAccessor> {

   public static final LanguageCatalog<CatalogEntry, CatalogAccessor> INSTANCE;
   /**
    * Set in the static block before INSTANCE is created, so the constructor already sees the
    * finished name.
    */
   private static final String catalogName;
   static {
      // XOR-decodes the encoded literal
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int bt;
         // The key byte repeats every seven positions, and each character is XORed with that byte
         // combined with the fixed constant.
         switch (index % 7) {
         case 0:
            bt = 125;
            break;
         case 1:
            bt = 253;
            break;
         case 2:
            bt = 88;
            break;
         case 3:
            bt = 122;
            break;
         case 4:
            bt = 160;
            break;
         case 5:
            bt = 213;
            break;
         default:
            bt = 66;
         }
         chars[index] = (char) (chars[index] ^ (30 ^ bt));
      }
      // The name is interned, but lookups in findByName compare with equals, so they do not depend
      // on interning.
      catalogName = new String(chars).intern();
      // Created last because the constructor passes catalogName to the superclass. Building it
      // before the name is set would store null as the name.
      INSTANCE = new CatalogLanguage();
   }
   
   protected CatalogLanguage() {
      super(catalogName, ObjectType.CATALOG);
   }
   
   @Override
   protected Rule[] getRules() {
      return CatalogKey.rules();
   }

   @Override
   public CatalogAccessor createAccessor(Connection connection, ContentContext ccontext, ContextManager context, UserSession session, AppConfig config, PermittedObjectPool objectPool) {
      // Only the connection, content context, object pool and context manager reach the accessor.
      // The session and config are not used for this kind.
      return new CatalogAccessor(connection, ccontext, objectPool, context);
   }

   @Override
   public XliffHandler createHandler(TransactionContext context) {
      return new CatalogXliffHandler(context);
   }

}
