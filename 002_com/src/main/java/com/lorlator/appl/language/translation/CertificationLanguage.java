/*
 * Registers certification content as one translatable kind, reachable through INSTANCE and
 * LanguageCatalog.TERTIARY_CATALOG. The static block finishes the name before the single instance
 * is made, and the private constructor stops any other instance. The overrides link
 * ObjectType.CERTIFICATION to a CertificationAccessor, a CertificationXliffHandler and the
 * CertificationRules constants.
 */
package com.lorlator.appl.language.translation;

import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.CertificationAccessor;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContentContext;
import com.lorlator.core.UserSession;
import com.lorlator.dao.binders.CertificationEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.system.language.xliff.CertificationXliffHandler;
import com.lorlator.tx.system.language.xliff.XliffHandler;

import java.sql.Connection;

final class CertificationLanguage extends LanguageCatalog<CertificationEntry, CertificationAccessor> {

   public static final LanguageCatalog<CertificationEntry, CertificationAccessor> INSTANCE;
   private static final String catalogName;
   static {
      // XOR-decodes the encoded literal
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int bt;
         // The key byte cycles with period seven over the character index and is combined with the
         // fixed constant before XORing each character.
         switch (index % 7) {
         case 0:
            bt = 252;
            break;
         case 1:
            bt = 111;
            break;
         case 2:
            bt = 72;
            break;
         case 3:
            bt = 202;
            break;
         case 4:
            bt = 82;
            break;
         case 5:
            bt = 138;
            break;
         default:
            bt = 64;
         }
         chars[index] = (char) (chars[index] ^ (103 ^ bt));
      }
      catalogName = new String(chars).intern();
      // Must follow the assignment of catalogName, because the constructor hands that field to the
      // superclass.
      INSTANCE = new CertificationLanguage();
   }
   
   private CertificationLanguage() {
      super(catalogName, ObjectType.CERTIFICATION);
   }

   @Override
   public CertificationAccessor createAccessor(Connection connection, ContentContext ccontext, ContextManager context, UserSession session, AppConfig config, PermittedObjectPool objectPool) {
      // The accessor gets only the connection, content context and object pool. The context
      // manager, session and config are dropped.
      return new CertificationAccessor(connection, ccontext, objectPool);
   }

   @Override
   public XliffHandler createHandler(TransactionContext context) {
      return new CertificationXliffHandler(context);
   }

   @Override
   protected Rule[] getRules() {
      // The rules come from CertificationRules.values(), not from a key class as in the other
      // kinds shown.
      return CertificationRules.values();
   }

}
